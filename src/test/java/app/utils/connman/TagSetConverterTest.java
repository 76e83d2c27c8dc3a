package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.thoughtworks.xstream.XStream;

/**
 * Read preference tag sets, as a saved connection keeps them in its XML.
 */
class TagSetConverterTest {

    private static XStream xstream() {
        XStream xstream = new XStream();
        xstream.allowTypes(new Class[] {Tag.class, TagSet.class});
        xstream.registerConverter(new TagSetConverter(xstream.getMapper()));
        return xstream;
    }

    @Test
    void tagSetSurvivesSaveAndLoadInOrder() {
        TagSet tags = new TagSet(List.of(new Tag("dc", "east"), new Tag("use", "reporting")));

        String xml = xstream().toXML(tags);
        TagSet loaded = (TagSet) xstream().fromXML(xml);

        assertEquals(tags, loaded);
        assertEquals("dc", loaded.iterator().next().getName());
        assertEquals(new TagSet(), xstream().fromXML(xstream().toXML(new TagSet())));
    }
}
