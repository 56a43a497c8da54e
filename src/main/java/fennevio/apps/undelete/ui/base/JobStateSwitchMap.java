package fennevio.apps.undelete.ui.base;

public final class JobStateSwitchMap {
    /**
     * Background maps to 1 and Active to 2; any other state stays 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[JobActivity.State.values().length];

    static {
        $EnumSwitchMapping$0[JobActivity.State.Background.ordinal()] = 1;
        $EnumSwitchMapping$0[JobActivity.State.Active.ordinal()] = 2;
    }
}
