package tiny.lib.kt.dialog;

/**
 * Loaded with ContextHolder; holds no state.
 */
public final class DispatchHolder {
    public static final DispatchHolder INSTANCE = new DispatchHolder();

    private DispatchHolder() {
    }
}
