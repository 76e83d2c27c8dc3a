package app.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter that writes an object with the newest registered format version, recorded in a
 * "version" attribute, and reads it back with the reader registered for the version it was saved with.
 */
public abstract class SupplierRegistry implements Converter {

    private final Class type;
    private final TreeMap<Object, Supplier<ViewSupplier>> factories = new TreeMap<>();

    protected SupplierRegistry(Class type) {
        this.type = type;
        registerFactories(factories);
    }

    /** Puts one ViewSupplier factory per format version into the map. */
    protected abstract void registerFactories(Map factories);

    /** Turns the object that was read (an instance of the registered type) into the result. */
    protected Object toRaw(Object object) {
        return object;
    }

    /** Turns the object to write into an instance of the registered type. */
    protected Object fromRaw(Object object) {
        return object;
    }

    @Override
    public boolean canConvert(Class type) {
        return this.type.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Map.Entry<Object, Supplier<ViewSupplier>> newest = factories.lastEntry();
        writer.addAttribute("version", String.valueOf(newest.getKey()));
        newest.getValue().get().writeState(fromRaw(source), writer, context);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String version = reader.getAttribute("version");
        Supplier<ViewSupplier> factory = version == null ? factories.lastEntry().getValue() : null;
        for (Map.Entry<Object, Supplier<ViewSupplier>> e : factories.entrySet()) {
            if (String.valueOf(e.getKey()).equals(version)) {
                factory = e.getValue();
            }
        }
        if (factory == null) {
            throw new ConversionException("Unknown format version " + version + " of " + type.getName());
        }
        ViewSupplier supplier = factory.get();
        Object target;
        try {
            target = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ConversionException("Cannot create " + type.getName(), e);
        }
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            supplier.readState(target, reader.getNodeName(), reader, context);
            reader.moveUp();
        }
        return toRaw(target);
    }
}
