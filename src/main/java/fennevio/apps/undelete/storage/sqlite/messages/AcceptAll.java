/*
 * Kotlin-style one-argument function object that accepts every PackageInfo: accepts rejects a null
 * argument and otherwise returns true, invoke casts its argument and delegates to it, and INSTANCE
 * is the single shared instance.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import android.content.pm.PackageInfo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class AcceptAll extends Lambda implements Function1 {
    public static final AcceptAll INSTANCE;

    public final boolean accepts(@NotNull PackageInfo it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return true;
    }

    @Override
    public Object invoke(Object o) {
        return this.accepts((PackageInfo) o);
    }

    AcceptAll() {
        super(1);
    }

    static {
        INSTANCE = new AcceptAll();
    }
}
