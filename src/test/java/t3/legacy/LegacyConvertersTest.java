package t3.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.time.DayOfWeek;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

/**
 * Sorted and enum-keyed maps in settings (key bindings, keymaps), saved and loaded through XStream.
 */
class LegacyConvertersTest {

    private static Object saveAndLoad(Object settings) {
        XStream xstream = new XStream();
        xstream.allowTypesByRegExp(new String[] {".*"});
        LegacyConverters.registerConverters(xstream);
        return xstream.fromXML(xstream.toXML(settings));
    }

    @Test
    void treeMapKeepsItsSortedEntries() {
        TreeMap<String, Integer> bindings = new TreeMap<>(Map.of("undo", 3, "copy", 1, "paste", 2));

        TreeMap<?, ?> loaded = (TreeMap<?, ?>) saveAndLoad(bindings);

        assertEquals(bindings, loaded);
        assertEquals("copy", loaded.firstKey());
        assertEquals(new TreeMap<>(), saveAndLoad(new TreeMap<>()));
    }

    @Test
    void enumMapKeepsItsKeyType() {
        EnumMap<DayOfWeek, String> keymap = new EnumMap<>(DayOfWeek.class);
        keymap.put(DayOfWeek.MONDAY, "run");

        Object loaded = saveAndLoad(keymap);

        assertInstanceOf(EnumMap.class, loaded);
        assertEquals(keymap, loaded);
    }
}
