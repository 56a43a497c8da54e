package fennevio.apps.undelete.storage.sqlite.messages;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class DefaultApps {
    @NotNull
    private static final AppDataApplication[] apps;
    @NotNull
    public static final DefaultApps INSTANCE;

    private DefaultApps() {
    }

    @NotNull
    public final AppDataApplication[] getApps() {
        return apps;
    }

    static {
        INSTANCE = new DefaultApps();
        // Each type equals the entry's array position. All four masks include 256, so valid is
        // always AcceptAll and the null passed here is never kept. 272 also zeroes defaultIcon.
        apps = new AppDataApplication[]{new AppDataApplication(0, "com.android.providers.contacts", 2131689510, 2131689511, 0, 2131689510, 2131689516, 2131165488, (Function1) null, 272, (DefaultConstructorMarker) null), new AppDataApplication(1, "com.android.providers.telephony", 2131689512, 2131689513, 0, 2131689512, 2131689516, 2131165488, (Function1) null, 272, (DefaultConstructorMarker) null), new AppDataApplication(2, "com.whatsapp", 0, 0, 0, 2131689515, 2131689516, 2131165488, (Function1) null, 256, (DefaultConstructorMarker) null), new AppDataApplication(3, "com.viber.voip", 0, 0, 0, 2131689514, 2131689516, 2131165488, (Function1) null, 256, (DefaultConstructorMarker) null)};
    }
}
