/*
 * Singleton holding the fixed list of apps the program offers: the call-log and messages
 * providers, WhatsApp and Viber, each built through the mask constructor. The first two show their
 * own string resources as name and description even when installed, while the last two use the
 * installed app's label and version name. All four fall back to resources only when the package is
 * missing.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import fennevio.apps.undelete.R;

public final class DefaultApps {
    @NotNull
    private static final AppDataApplication[] apps;
    @NotNull
    public static final DefaultApps INSTANCE;

    private DefaultApps() {
    }

    /**
     * Returns the shared array itself, so a change made by one caller is seen by every other
     * caller.
     */
    @NotNull
    public final AppDataApplication[] getApps() {
        return apps;
    }

    static {
        INSTANCE = new DefaultApps();
        // Each type equals the entry's array position. All four masks include 256, so valid is
        // always AcceptAll and the null passed here is never kept. 272 also zeroes defaultIcon.
        apps = new AppDataApplication[]{new AppDataApplication(0, "com.android.providers.contacts", R.string.app_name_calls, R.string.app_description_calls, 0, R.string.app_name_calls, R.string.app_not_installed, R.drawable.ic_app_notify, (Function1) null, 272, (DefaultConstructorMarker) null), new AppDataApplication(1, "com.android.providers.telephony", R.string.app_name_messages, R.string.app_description_messages, 0, R.string.app_name_messages, R.string.app_not_installed, R.drawable.ic_app_notify, (Function1) null, 272, (DefaultConstructorMarker) null), new AppDataApplication(2, "com.whatsapp", 0, 0, 0, R.string.app_name_whatsapp, R.string.app_not_installed, R.drawable.ic_app_notify, (Function1) null, 256, (DefaultConstructorMarker) null), new AppDataApplication(3, "com.viber.voip", 0, 0, 0, R.string.app_name_viber, R.string.app_not_installed, R.drawable.ic_app_notify, (Function1) null, 256, (DefaultConstructorMarker) null)};
    }
}
