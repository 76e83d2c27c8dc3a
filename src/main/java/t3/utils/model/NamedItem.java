package t3.utils.model;

/**
 * An item of a mapping table (a column, a field) that is shown by its name; the name is null
 * while none is chosen.
 */
public interface NamedItem {

    String name();
}
