/*
 * Maps JobActivity.ActivityState ordinals to case numbers: Background gives 1, Active gives 2, and
 * any other state stays 0.
 */
package fennevio.apps.undelete.ui.base;

public final class JobStateSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[JobActivity.ActivityState.values().length];

    static {
        $EnumSwitchMapping$0[JobActivity.ActivityState.Background.ordinal()] = 1;
        $EnumSwitchMapping$0[JobActivity.ActivityState.Active.ordinal()] = 2;
    }
}
