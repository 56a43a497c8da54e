/*
 * Numeric helpers for sizes, percentages and counts.
 */
package tiny.lib.kt.actions;

import tiny.lib.misc.utils.AppPreferences;

public final class UnitConversions {

	static public final long megabytesToBytes(int megabytesToBytes1) {
		// The math is done in long: 3 gives 3145728, and no int input can overflow.
		return 1024L * 1024L * megabytesToBytes1;
	}

	static public final long percentOf(long percentOf, long percentMax) {
		// Rounds to the nearest whole percent: 1 of 3 gives 33 and 2 of 3 gives 67. A zero max
		// gives Long.MAX_VALUE for a positive part and 0 for 0 of 0.
		return Math.round(((double)percentOf / (double)percentMax) * 100D);
	}

	static public final int formatCount(int count) {
		return AppPreferences.formatCount(count);
	}
}
