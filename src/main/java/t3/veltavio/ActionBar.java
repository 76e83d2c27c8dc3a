/*
 * An unchecked exception with no fields or message, thrown by ValueConverter for each conversion a
 * converter does not support.
 */
package t3.veltavio;

public class ActionBar extends RuntimeException {
}
