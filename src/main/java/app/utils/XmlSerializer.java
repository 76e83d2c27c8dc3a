package app.utils;

import com.google.common.base.Suppliers;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatch;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.model.ScriptJob;
import t3.legacy.LegacyConverters;
import t3.veltavio.connection.SqlConnectionItem;
import app.utils.connman.ColorPreferenceStore;
import app.utils.connman.ConnectionStore;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.MongoVueImportSource;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.version.ConnectionSettings;
import t3.utils.connman.settings.ConnectionTunnel;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsTreeViewState;
import app.utils.docsview.DocumentViewPath;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.formats.ExportFormats;
import t3.utils.model.converters.ModelConverters;
import t3.utils.crypto.passwords.Credentials2;

/**
 * Collection of methods to help interface with XStream.
 *
 */
public class XmlSerializer {

    /**
     * Collection of Consumers with responsibility to register their custom xStream
     * converters on every new xStream instance.
     */
    private static final Supplier<Set<Consumer>> registrars = Suppliers.memoize(XmlSerializer::createRegistrars);

    private static Set<Consumer> createRegistrars() {

        Set<Consumer> set = new LinkedHashSet<>();

        set.add((Consumer<XStream>) SqlConnectionItem::registerConverters);
        set.add((Consumer<XStream>) MongoConnectionInfo::registerConverters);
        set.add((Consumer<XStream>) Credentials2::registerConverters);
        set.add((Consumer<XStream>) ExportFormats::configureXStream);
        set.add((Consumer<XStream>) ConnectOptions::registerConverters);
        set.add((Consumer<XStream>) ConnectionSettings::configureXStream);
        set.add((Consumer<XStream>) ConnectionTunnel::configureXStream);
        set.add((Consumer<XStream>) ConnectionStore::configureXStream);
        set.add((Consumer<XStream>) ColorPreferenceStore::configureXStream);
        set.add((Consumer<XStream>) MongoVueImportSource::configureXStream);
        set.add((Consumer<XStream>) DocsTableViewState::registerConverters);
        set.add((Consumer<XStream>) DocumentViewPath::registerConverters);
        set.add((Consumer<XStream>) OptionValue::registerConverters);

        set.add((Consumer<XStream>) XStreamConverters::registerConverters);

        set.add((Consumer<XStream>) DataMaskingTab::registerConverters);
        set.add((Consumer<XStream>) ComparisonConfig::registerConverters);
        set.add((Consumer<XStream>) CollectionConfig::registerConverters);
        set.add((Consumer<XStream>) FieldMatchList::registerConverters);
        set.add((Consumer<XStream>) FieldMatch::registerConverters);
        set.add((Consumer<XStream>) FieldMode::registerConverters);
        set.add((Consumer<XStream>) DocumentNode::registerConverters);
        set.add((Consumer<XStream>) Database::registerConverters);
        set.add((Consumer<XStream>) Collection2::registerConverters);

        set.add((Consumer<XStream>) DocsTreeViewState::registerConverters);
        set.add((Consumer<XStream>) LegacyConverters::registerConverters);
        set.add((Consumer<XStream>) SerializableExportSource::registerConverters);
        set.add((Consumer<XStream>) ScriptJob::registerConverters);
        set.add((Consumer<XStream>) ModelConverters::configureXStream);

        return set;
    }

    /**
     * Default data holder passed along when unmarshalling.
     */
    private final static XmlContext defaultContext = new XmlContext();

    /**
     * Add registrar to the collection from which xStream instances are created.
     */
    public static synchronized void addRegistrar(Consumer registrar) {
        registrars.get().add(registrar);
    }

    /**
     * Default xContext.
     */
    public static XmlContext getDefaultContext() {
        return defaultContext;
    }

    /**
     * Creates a new xStream instance which has the configured serialization
     * converters registered.
     */
    public static XStream newXmlStream() {
        return newStream(new XppDriver());
    }

    /**
     * Create xStream instances using the specified streamDriver.
     *
     * @see #newXmlStream()
     */
    public synchronized static XStream newStream(HierarchicalStreamDriver streamDriver) {
        XStream xStream = new XStream(null, null, streamDriver);
        xStream.allowTypesByWildcard(new String[] { "app.**", "t3.**", "eldanex.**", "org.bson.**" });
        try {

            // initialize here so converters can be registered with the new xStream
            // instance
            registrars.get().forEach(registrar -> {
                try {
                    registrar.accept(xStream);
                } catch (final Exception ex) {
                    Logger.error(ex, "Unable to register consumer with xStream.");
                    throw ex;
                }
            });
        } catch (Exception e) {
            Logger.error(e, "Encountered unexpected error registering initializers.");
            throw e;
        }
        xStream.autodetectAnnotations(true);
        return xStream;
    }

    /**
     * Method to serialize an object into an xml string.
     *
     * @param object
     *            to be serialized.
     * @return xml representation in a string.
     */
    public static String toXml(Object object) {
        XStream xStream = newXmlStream();
        return xStream.toXML(object);
    }

    /**
     * Method to serialize an object as xml to an output stream.
     *
     * @param object
     *            to be serialized.
     */
    public static void writeXml(Object object, OutputStream out) {
        XStream xStream = newXmlStream();
        xStream.toXML(object, out);
    }

    /**
     * Method to read an object from an xml input stream.
     *
     * @param inputStream
     *            The input stream to read from
     * @return The read in object.
     */
    public static Object readXml(InputStream inputStream) {
        HierarchicalStreamDriver xppDriver = new XppDriver();
        XStream stream = newStream(xppDriver);
        return stream.unmarshal(xppDriver.createReader(inputStream), null, defaultContext);
    }

    /**
     * Method to create an object using an xml string.
     *
     * @param xml
     *            in a string form
     */
    public static Object fromXml(String xml) {
        HierarchicalStreamDriver xppDriver = new XppDriver();
        XStream stream = newStream(xppDriver);
        return stream.unmarshal(xppDriver.createReader(new StringReader(xml)), null, defaultContext);
    }    

    private XmlSerializer() {
    }

}
