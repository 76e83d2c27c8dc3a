package t3.utils.model.converters;

import com.thoughtworks.xstream.XStream;

/**
 * XStream set-up for the field mapping model that migration settings save.
 */
public class ModelConverters {

    public static void configureXStream(XStream xStream) {
        xStream.allowTypesByWildcard(new String[] { "t3.utils.model.**" });
    }
}
