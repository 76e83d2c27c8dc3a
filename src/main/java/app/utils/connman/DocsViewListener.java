package app.utils.connman;

import java.time.Instant;

import org.eclipse.swt.graphics.RGB;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a ColorPreferenceStore to the colour preferences XML and reads it back: the last access
 * time, the default colour and one entry per coloured key.
 */
class DocsViewListener implements Converter {

    @Override
    public boolean canConvert(Class type) {
        return type == ColorPreferenceStore.class;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ColorPreferenceStore store = (ColorPreferenceStore) source;
        writer.addAttribute("v", String.valueOf(ColorPreferenceStore.VERSION));
        if (store.lastAccess != null) {
            writer.addAttribute("accessed", String.valueOf(store.lastAccess.toEpochMilli()));
        }
        if (store.defaultRgb != null) {
            writer.addAttribute("default", toString(store.defaultRgb));
        }
        store.colorMap.forEach((key, rgb) -> {
            writer.startNode("c");
            writer.addAttribute("k", key);
            writer.setValue(toString(rgb));
            writer.endNode();
        });
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        ColorPreferenceStore store = new ColorPreferenceStore();
        String accessed = reader.getAttribute("accessed");
        if (accessed != null) {
            store.lastAccess = Instant.ofEpochMilli(Long.parseLong(accessed));
        }
        store.defaultRgb = parse(reader.getAttribute("default"));
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // The key is read first: once the value is read the reader is past the attributes.
            String key = reader.getAttribute("k");
            RGB rgb = parse(reader.getValue());
            if (rgb != null) {
                store.colorMap.put(key, rgb);
            }
            reader.moveUp();
        }
        return store;
    }

    private static String toString(RGB rgb) {
        return rgb.red + "," + rgb.green + "," + rgb.blue;
    }

    private static RGB parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String[] parts = text.split(",");
        return new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
}
