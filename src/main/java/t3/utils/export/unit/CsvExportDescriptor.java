package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.data.importexport.sink.format.CsvFormatter;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.model.ExportSource;

/**
 * Class descriptor for exporting to CSV
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CsvExportDescriptor extends t3.utils.export.unit.AbstractJobExport
{
    // The default for the no-argument constructor. The full constructor replaces it with its
    // argument, even null.
    private CsvOptions csvOptions = new CsvOptions();
    
    /**
     * Default ctor.
     */
    public CsvExportDescriptor()
    {
        super(t3.utils.export.ExportFormat.CSV);
    }

    /**
     * Creates a new instance of {@link CsvExportDescriptor}.
     */
    public CsvExportDescriptor(
        UUID uuid, 
        ExportDataSource dataSource, 
        ExportSource exportSource, 
        boolean overwrite, 
        String path, 
        CsvOptions csvOptions,
        boolean enabled)
    {
        super(uuid, dataSource, exportSource, overwrite, path, t3.utils.export.ExportFormat.CSV, enabled);
        this.csvOptions = csvOptions;
    }

    @Override
    public OutputTarget createUnitBuilder()
    {
        return new CsvFormatter(this.csvOptions);
    }

    @Override
    public String getFileExtension()
    {
        return ".csv";
    }

    /** @return the csvOptions */
    public CsvOptions getCsvOptions()
    {
        return this.csvOptions;
    }

    /** @param csvOptions the csvOptions to set */
    public void setCsvOptions(CsvOptions csvOptions)
    {
        this.csvOptions = csvOptions;
    }

    @Override
    protected Document getUnitSpecificDetails()
    {
        // Null means this format has no extra details to report.
        return null;
    }
    
    @Override
    public Map toMap()
    {
        final Map m = super.toMap();
        // Nested under "csvOptions". fromMap reads the same key back through CsvOptions.fromMap.
        m.put("csvOptions", this.csvOptions.toMap());
        return m;
    }
    
    /**
     * Creates a {@link CsvExportDescriptor} from a map of settings.
     * 
     * 
     * @param uuid              The unique identifier of the export job.
     * @param dataSource2       The data source of the export.
     * @param source            The export source.
     * @param overwrite         Indicates whether data is being appended or overwritten.
     * @param path              A path to where we are exporting
     * @param settings          The map of settings to read.
     * @param enabled           True/false indicates whether the export job is enabled for execution.
     * 
     * @return Returns the new {@link CsvExportDescriptor}.
     */
    public static CsvExportDescriptor fromMap(UUID uuid, ExportDataSource dataSource2, ExportSource source, boolean overwrite, String path, Map settings, boolean enabled)
    {
        // The key must match the one toMap writes. If the key is missing, null is passed to
        // CsvOptions.fromMap.
        return new CsvExportDescriptor(uuid, dataSource2, source, overwrite, path, CsvOptions.fromMap((Map) settings.get("csvOptions")), enabled);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // An exact class match, so only CsvExportDescriptor instances can be equal.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        final CsvExportDescriptor that = (CsvExportDescriptor) obj;
        // Objects.equals accepts null options on either side, consistent with Objects.hash in
        // hashCode.
        return Objects.equals(this.csvOptions, that.csvOptions);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), this.csvOptions);
    } 
}
