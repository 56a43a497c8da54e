/*
 * Holds one eagerly created Singletons instance; the shown code gives it no state or methods.
 */
package tiny.lib.kt.dialog;

import org.jetbrains.annotations.NotNull;

public final class Singletons {

    @NotNull
    public static final Singletons instance;

    private Singletons() {
    }

    static {
        Singletons singletons = new Singletons();
        instance = singletons;
    }
}
