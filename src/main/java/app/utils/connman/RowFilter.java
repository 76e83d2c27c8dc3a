package app.utils.connman;

/**
 * Tells which rows of the connection check box table match the current filter, so that they are underlined.
 */
@FunctionalInterface
public interface RowFilter {

    boolean matches(Object row);
}
