/*
 * Zero-argument function that resolves the AppSettings service from the app-wide registry, keyed
 * by the type ServiceTypeToken carries; PurchaseObserver uses it as its lazy initializer.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ServiceLookup extends Lambda<Object> implements Function0<Object> {
    public static final ServiceLookup INSTANCE = new ServiceLookup();

    public ServiceLookup() {
        super(0);
    }

    @Override
    @NotNull
    public final Object invoke() {
        return app.registry.AppHolder.getRegistry().resolve(new ServiceTypeToken().getType());
    }
}
