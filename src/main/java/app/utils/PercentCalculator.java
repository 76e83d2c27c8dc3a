/*
 * Integer percentage of portion over total, truncated and clamped to 0..100; e.g. 1 of 3 gives 33,
 * and zero or negative totals give 0.
 */
package app.utils;

public class PercentCalculator {

	public static int percent(long portionAmount, long originalAmount) {
		if (originalAmount > 0) {
			return Math.max(0, Math.min(100, (int)(100 * ((double) portionAmount / originalAmount))));
		}
		return 0;
	}

}
