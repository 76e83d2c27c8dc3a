package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.security.ForbiddenClassException;

import t3.eldanex.gui.index.IndexConfiguration;

/**
 * What the program saves as XML reads back; a type it never saves is not built from XML.
 */
class XmlSerializerTest {

    @Test
    void savedIndexReadsBackAndAForeignTypeIsRefused() {
        Map<?, ?> saved = IndexConfiguration.fromIndexDocument(new Document("v", 2).append("key", new Document("owner", 1))
                .append("name", "owner_1").append("partialFilterExpression", new Document("owner", new ObjectId())), 4096).toMap();

        assertEquals(saved, XmlSerializer.fromXml(XmlSerializer.toXml(saved)));
        assertThrows(ForbiddenClassException.class, () -> XmlSerializer.fromXml(
                "<org.eclipse.swt.graphics.RGB><red>0</red><green>128</green><blue>0</blue></org.eclipse.swt.graphics.RGB>"));
    }

    @Test
    void exceptionReadsBackAndAStackTraceOfAnotherTypeIsRefused() throws Exception {
        String xml = XmlSerializer.toXml(new IllegalStateException("boom"));
        assertEquals(IllegalStateException.class, XmlSerializer.fromXml(xml).getClass());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(Integer.valueOf(7));
        }
        String other = xml.replaceAll("<stackTrace>[^<]*</stackTrace>",
                "<stackTrace>" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</stackTrace>");
        assertEquals("boom", ((Exception) XmlSerializer.fromXml(other)).getMessage());
    }
}
