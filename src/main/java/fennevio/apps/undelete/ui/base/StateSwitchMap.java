/*
 * Holds three ordinal lookup tables: the first marks only TaskState.Paused as 1, the second
 * numbers Paused 1, Running 2 and Cancelled 3, and the third gives AdVisibility.Always 1 and
 * Background 2. Any constant without an entry reads as 0, such as AdVisibility.Never.
 */
package fennevio.apps.undelete.ui.base;

public final class StateSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[TaskState.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[TaskState.Paused.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[TaskState.values().length];
        $EnumSwitchMapping$1[TaskState.Paused.ordinal()] = 1;
        $EnumSwitchMapping$1[TaskState.Running.ordinal()] = 2;
        $EnumSwitchMapping$1[TaskState.Cancelled.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[AdVisibility.values().length];
        $EnumSwitchMapping$2[AdVisibility.Always.ordinal()] = 1;
        $EnumSwitchMapping$2[AdVisibility.Background.ordinal()] = 2;
    }
}
