/*
 * Maps an OptionValue to and from XStream XML as two optional child elements: option for its key
 * and argument for its value. The Object-typed overrides from ViewSupplier cast and delegate to
 * the typed methods, so passing anything other than an OptionValue throws ClassCastException.
 */
package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class OptionArgumentConverter implements ViewSupplier {

    public static final Integer DEFAULT_PRIORITY = 1;

    /**
     * A null key or value produces no element at all, so a later read leaves that field as it was.
     */
    public void writeFields(OptionValue value, HierarchicalStreamWriter writer, MarshallingContext context) {
        if (value.key != null) {
            writer.startNode("option");
            writer.setValue(value.key);
            writer.endNode();
        }
        if (value.value != null) {
            writer.startNode("argument");
            writer.setValue(value.value);
            writer.endNode();
        }
    }

    /**
     * Returns true only for the option and argument element names, which lets the caller treat any
     * other name as unhandled.
     */
    public boolean readField(OptionValue value, String fieldName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        switch (fieldName) {
        case "option":
            value.key = reader.getValue();
            return true;
        case "argument":
            value.value = reader.getValue();
            return true;
        }
        return false;
    }

    @Override
    public void writeFields(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeFields((OptionValue) value, writer, context);
    }

    @Override
    public boolean readField(Object value, String fieldName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        return readField((OptionValue) value, fieldName, reader, context);
    }

}
