package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

import app.utils.XmlSerializer;

/** The colours given to a connection's nodes are read back from the saved colour settings. */
class ColorPreferenceStoreTest {

    @Test
    void nodeColourIsReadBack() {
        UUID id = UUID.randomUUID();
        ColorPreferenceStore store = ColorPreferenceStore.getOrCreate(id);
        store.setRgb(new RGB(0, 128, 0), "shop");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer.writeXml(new HashMap<>(Map.of(id, store)), out);

        Map<?, ?> read = (Map<?, ?>) XmlSerializer.readXml(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(new RGB(0, 128, 0), ((ColorPreferenceStore) read.get(id)).findRgb("shop"));
    }

    @Test
    void databaseColourReplacesItsCollectionsColour() {
        ColorPreferenceStore store = ColorPreferenceStore.getOrCreate(UUID.randomUUID());
        store.setRgb(new RGB(255, 0, 0), "shop", ColorPreferenceStore.COLLECTIONS_FOLDER, "orders");
        store.setRgb(new RGB(0, 128, 0), "shop");

        assertEquals(new RGB(0, 128, 0), store.findRgb("shop", ColorPreferenceStore.COLLECTIONS_FOLDER, "orders"));
    }
}
