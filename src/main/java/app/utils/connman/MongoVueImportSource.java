package app.utils.connman;

import com.thoughtworks.xstream.XStream;

/**
 * Marks connections imported from MongoVUE's settings; stored connections name it by a short alias.
 */
public final class MongoVueImportSource {

    public static void configureXStream(XStream xStream) {
        xStream.alias("MongoVueImportSource", MongoVueImportSource.class);
    }
}
