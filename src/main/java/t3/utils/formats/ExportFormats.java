package t3.utils.formats;

import com.thoughtworks.xstream.XStream;

/**
 * XStream set-up for the saved settings of export formats.
 */
public class ExportFormats {

    private ExportFormats() {
    }

    /**
     * Lets saved export and import settings, whose classes live under t3.utils.export, be read
     * back.
     */
    public static void configureXStream(XStream xStream) {
        xStream.allowTypesByWildcard(new String[] { "t3.utils.export.**" });
    }
}
