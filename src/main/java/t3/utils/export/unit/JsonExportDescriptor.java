package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.data.importexport.sink.format.JsonFormatter;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.formatoptions.JsonWriterOptions;
import t3.utils.export.model.ExportSource;

/**
 * Describes a job for exporting to Json.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class JsonExportDescriptor extends AbstractJobExport
{
    
    // Default for the no-argument constructor. toMap stores the enum constant name and fromMap
    // parses it with valueOf, so renaming a constant breaks saved settings.
    private ExportFormat jsonFormat = ExportFormat.JSON_MONGO_SHELL;
    private boolean exportAsArray = false;
    private boolean commasBetweenDocuments = false;
    
    /**
     * Default ctor.
     */
    public JsonExportDescriptor()
    {
        super(t3.utils.export.ExportFormat.JSON);
    }

    /**
     * Creates a new JsonExportDescriptor given the specified criteria.
     */
    public JsonExportDescriptor(
        UUID uuid, 
        ExportDataSource dataSource, 
        ExportSource exportSource, 
        boolean overwrite, 
        String path, 
        ExportFormat format, 
        boolean exportAsArray,
        boolean commasBetweenDocuments,
        boolean enabled)
    {
        super(uuid, dataSource, exportSource, overwrite, path, t3.utils.export.ExportFormat.JSON, enabled);
        this.jsonFormat = format;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    /**
     * @return the format
     */
    public ExportFormat getJsonFormat()
    {
        return jsonFormat;
    }

    /**
     * @param format the format to set
     */
    public void setJsonFormat(ExportFormat format)
    {
        this.jsonFormat = format;
    }

    /** @return the exportAsArray */
    public boolean isExportAsArray()
    {
        return exportAsArray;
    }

    /** 
     * @param exportAsArray the exportAsArray to set 
     */
    public void setExportAsArray(boolean exportAsArray)
    {
        this.exportAsArray = exportAsArray;
    }

    /** @return the commasBetweenDocuments */
    public boolean isCommasBetweenDocuments()
    {
        return commasBetweenDocuments;
    }
    
    /** 
     * @param commasBetweenDocuments the commasBetweenDocuments to set 
     */
    public void setCommasBetweenDocuments(boolean commasBetweenDocuments)
    {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }
    
    @Override
    public OutputTarget createUnitBuilder()
    {
        // Each call builds a new options object from the current fields, so setter changes reach
        // only formatters created afterwards.
        final JsonWriterOptions opts = new JsonWriterOptions(this.jsonFormat);
        opts.exportAsArray = exportAsArray;
        opts.commasBetweenDocuments = commasBetweenDocuments;
        JsonFormatter udb = new JsonFormatter(opts);
        return udb;
    }

    @Override
    public String getFileExtension()
    {
        return ".json";
    }
    
    @Override
    public Document getUnitSpecificDetails()
    {
        final Document doc = new Document();
        // This stores the display string, not name(), so fromMap cannot read this document back.
        doc.append("jsonFormat", this.jsonFormat.userFriendlyString);
        return doc;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map toMap()
    {
        final Map m = super.toMap();
        // Written as name() so that ExportFormat.valueOf in fromMap can restore it.
        m.put("jsonFormat", this.jsonFormat.name());
        m.put("exportAsArray", exportAsArray);
        m.put("commasBetweenDocuments", commasBetweenDocuments);
        return m;
    }

    /**
     * Creates a {@link JsonExportDescriptor} from a map of settings.
     * 
     * @param uuid              The unique identifier of the export job.
     * @param dataSource2       The data source of the export.
     * @param source            The export source.
     * @param overwrite         Indicates whether data is being appended or overwritten.
     * @param path              A path to where we are exporting
     * @param settings          The map of settings to read.
     * @param enabled           True/false indicates whether the export job is enabled for execution.
     * 
     * @return Returns a new {@link JsonExportDescriptor}.
     */
    public static JsonExportDescriptor fromMap(UUID uuid, ExportDataSource dataSource2, ExportSource source, boolean overwrite, String path, Map settings, boolean enabled)
    {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException if
        // the key is missing.
        final ExportFormat format = ExportFormat.valueOf((String) settings.get("jsonFormat"));
        // Unboxing throws NullPointerException if a key is missing and ClassCastException if the
        // value is not a Boolean.
        final boolean exportAsArray = (Boolean) settings.get("exportAsArray");
        final boolean commasBetweenDocuments = (Boolean) settings.get("commasBetweenDocuments");
        return new JsonExportDescriptor(uuid, dataSource2, source, overwrite, path, format, exportAsArray, commasBetweenDocuments, enabled);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // An exact class match rather than instanceof, so descriptors of different subclasses are
        // never equal even if the base fields match.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        final JsonExportDescriptor that = (JsonExportDescriptor) obj;
        return this.exportAsArray == that.exportAsArray && this.commasBetweenDocuments == that.commasBetweenDocuments
            && this.jsonFormat == that.jsonFormat;
    }

    @Override
    public int hashCode()
    {
        // Includes super.hashCode() because equals also checks super.equals, which keeps equal
        // objects hashing alike.
        return Objects.hash(super.hashCode(), this.jsonFormat, this.exportAsArray, this.commasBetweenDocuments);
    }
}
