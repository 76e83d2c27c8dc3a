package t3.legacy;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.converters.collections.TreeMapConverter;
import com.thoughtworks.xstream.core.util.HierarchicalStreams;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * XStream converters for the sorted and enum-keyed maps that settings hold (the key bindings, the
 * exported keymap). XStream's own converters for them reach into private JDK fields, which Java 17
 * and later no longer open, so such a map would be written but could not be read back.
 */
public final class LegacyConverters {

    private LegacyConverters() {
    }

    public static void registerConverters(XStream xStream) {
        xStream.registerConverter(new SortedMapConverter(xStream.getMapper()));
        xStream.registerConverter(new EnumKeyedMapConverter(xStream.getMapper()));
    }

    /** Writes a TreeMap as XStream does and reads it back through its public constructor. */
    static final class SortedMapConverter extends TreeMapConverter {

        SortedMapConverter(Mapper mapper) {
            super(mapper);
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            Comparator comparator = null;
            TreeMap map = null;
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                String node = reader.getNodeName();
                if (map == null && node.equals("comparator")) {
                    Class type = HierarchicalStreams.readClassType(reader, mapper());
                    comparator = (Comparator) context.convertAnother(null, type);
                } else if (map != null || !node.equals("no-comparator")) {
                    if (map == null) {
                        map = new TreeMap(comparator);
                    }
                    putCurrentEntryIntoMap(reader, context, map, map);
                }
                reader.moveUp();
            }
            return map != null ? map : new TreeMap(comparator);
        }
    }

    /**
     * Writes an EnumMap with its key type in the "enum-type" attribute, as XStream does. An empty map
     * names no key type (nothing public gives it) and is read back as an empty HashMap.
     */
    static final class EnumKeyedMapConverter extends MapConverter {

        EnumKeyedMapConverter(Mapper mapper) {
            super(mapper);
        }

        @Override
        public boolean canConvert(Class type) {
            return type == EnumMap.class;
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            Map map = (Map) source;
            if (!map.isEmpty()) {
                Class keyType = ((Enum) map.keySet().iterator().next()).getDeclaringClass();
                writer.addAttribute(mapper().aliasForSystemAttribute("enum-type"), mapper().serializedClass(keyType));
            }
            super.marshal(source, writer, context);
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            String attribute = mapper().aliasForSystemAttribute("enum-type");
            String keyType = attribute == null ? null : reader.getAttribute(attribute);
            Map map = keyType == null ? new HashMap() : new EnumMap(mapper().realClass(keyType));
            populateMap(reader, context, map);
            return map;
        }
    }
}
