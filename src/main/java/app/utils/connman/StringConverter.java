/*
 * Single-method contract that turns any object into a string.
 */
package app.utils.connman;

public interface StringConverter {
    String convert(Object obj);
}
