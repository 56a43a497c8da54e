/*
 * No-argument factory that resolves the TransferListener registered in the app registry, using
 * UtilTypeToken to carry the generic type; ImageScanActivity wraps its single instance in a lazy.
 */
package fennevio.apps.undelete.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class UtilFactory extends Lambda implements Function0 {
    public static final UtilFactory instance = new UtilFactory();

    @Override
    @NotNull
    public final Object invoke() {
        return app.registry.AppHolder.getRegistry().resolve(new UtilTypeToken().getType());
    }

    public UtilFactory() {
        // Arity 0, matching Function0.
        super(0);
    }
}
