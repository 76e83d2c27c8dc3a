package t3.utils.document;

/**
 * Node attribute that supplies the text shown for a node's value in place of its raw value, such
 * as a byte count shown as a human-readable size.
 */
@FunctionalInterface
public interface FormattedValue {

    String format();
}
