/*
 * Lazy initializer behind JobFragment.getErrorHandler. It asks the app registry to resolve the
 * type captured by TypeToken, and the caller casts the result to AppSettings.
 */
package fennevio.apps.undelete.ui.base;

import app.registry.AppHolder;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

public final class TypeResolver extends Lambda<Object> implements Function0<Object> {
    public static final TypeResolver INSTANCE = new TypeResolver();

    @Override
    @NotNull
    public final Object invoke() {
        return AppHolder.getRegistry().resolve(new TypeToken().getType());
    }

    public TypeResolver() {
        super(0);
    }
}
