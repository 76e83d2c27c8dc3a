package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes and reads the XML form of one format version of a saved object. Callers use
 * writeState and readState; an implementation overrides whichever of the equivalent pairs fits
 * it (state, root element or fields), and the others pass through to it.
 */
public interface ViewSupplier {

    default void writeState(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeRootElement(source, writer, context);
    }

    default void writeRootElement(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeFields(object, writer, context);
    }

    default void writeFields(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        throw new UnsupportedOperationException(getClass().getName() + " does not write");
    }

    /** Reads one child node into the target; false when the node is not known. */
    default boolean readState(Object target, String nodeName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        return readRootElement(target, nodeName, reader, context);
    }

    default boolean readRootElement(Object object, String nodeName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        return readField(object, nodeName, reader, context);
    }

    default boolean readField(Object value, String fieldName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        throw new UnsupportedOperationException(getClass().getName() + " does not read");
    }
}
