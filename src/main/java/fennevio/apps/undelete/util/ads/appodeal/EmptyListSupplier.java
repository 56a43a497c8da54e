/*
 * Kotlin Function0 that yields an empty list of strings; both branches of the SDK-version check
 * return emptyList, so the result is the same on every device.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.os.Build;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class EmptyListSupplier extends Lambda<List<? extends String>> implements Function0<List<? extends String>> {
    public static final EmptyListSupplier INSTANCE = new EmptyListSupplier();

    EmptyListSupplier() {
        super(0);
    }

    @Override
    @NotNull
    public final List<String> invoke() {
        // Kotlin's emptyList gives a read-only list, so callers cannot add to it.
        return Build.VERSION.SDK_INT > 29 ? CollectionsKt.<String>emptyList() : CollectionsKt.<String>emptyList();
    }
}
