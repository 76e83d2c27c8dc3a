package app.utils.connman;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a MongoConnectionInfo field by field and reads it back into a freshly constructed one,
 * so that settings missing from XML stored by older versions keep their defaults. Command
 * listeners registered at run time are not stored.
 */
public class ConnectionInfoConverter implements Converter {

    private static final String CLASS_ATTRIBUTE = "class";

    /** The stored fields by node name; a field hidden by one of a subclass is named with its class. */
    private static final Map<String, Field> FIELDS = collectFields();

    private static Map<String, Field> collectFields() {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> type = MongoConnectionInfo.class; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.getName().equals("commandListeners")) {
                    continue;
                }
                field.setAccessible(true);
                String name = fields.containsKey(field.getName()) ? type.getSimpleName() + "." + field.getName() : field.getName();
                fields.put(name, field);
            }
        }
        return fields;
    }

    @Override
    public boolean canConvert(Class type) {
        return type == MongoConnectionInfo.class;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (Map.Entry<String, Field> entry : FIELDS.entrySet()) {
            Field field = entry.getValue();
            Object value;
            try {
                value = field.get(source);
            } catch (IllegalAccessException e) {
                throw new ConversionException("Cannot read " + entry.getKey(), e);
            }
            if (value == null) {
                continue;
            }
            // The setters keep unmodifiable lists, whose JDK classes XStream cannot reach into.
            if (value instanceof List<?> list && !(value instanceof ArrayList)) {
                value = new ArrayList<>(list);
            }
            writer.startNode(entry.getKey());
            if (!field.getType().isPrimitive() && value.getClass() != field.getType()) {
                writer.addAttribute(CLASS_ATTRIBUTE, value.getClass().getName());
            }
            context.convertAnother(value);
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        MongoConnectionInfo info = new MongoConnectionInfo();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            Field field = FIELDS.get(reader.getNodeName());
            if (field == null) {
                Logger.warn("Ignored connection setting: {0}", reader.getNodeName());
            } else {
                try {
                    field.set(info, context.convertAnother(info, valueType(reader, field)));
                } catch (IllegalAccessException | ClassNotFoundException e) {
                    throw new ConversionException("Cannot read " + reader.getNodeName(), e);
                }
            }
            reader.moveUp();
        }
        return info;
    }

    /** The stored value's class, which must fit the field, or else the field's own type. */
    private static Class<?> valueType(HierarchicalStreamReader reader, Field field) throws ClassNotFoundException {
        String className = reader.getAttribute(CLASS_ATTRIBUTE);
        if (className == null) {
            return field.getType();
        }
        Class<?> type = Class.forName(className, false, ConnectionInfoConverter.class.getClassLoader());
        if (!field.getType().isAssignableFrom(type)) {
            throw new ConversionException(className + " does not fit " + field.getName());
        }
        return type;
    }
}
