/*
 * Checked exception for rejected collation options, with a ready message for an out-of-range
 * strength value.
 */
package app.utils;

public class CollationException extends Exception {

	public static final String COLLATION_STRENGTH_MESSAGE = "Collation's \"strength\" option value must be an integer"
			+ " value between 1 and 5";

	public CollationException(String message) {
		super(message);
	}
}
