package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.data.importexport.sink.format.SqlFormatter;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.model.ExportSource;

/**
 * Describes a job for exporting to SQL.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SqlExportDescriptor extends AbstractJobExport
{
    // The no-argument constructor sets this to new SqlOptions(). The other constructor and the
    // setter store whatever they are given, including null. toMap dereferences this field.
    private SqlOptions sqlOptions;
    
    /**
     * Default ctor.
     */
    public SqlExportDescriptor()
    {
        super(t3.utils.export.ExportFormat.SQL);
        this.sqlOptions = new SqlOptions();
    }
    
    /**
     * Create a new instance of {@link SqlExportDescriptor}
     */
    public SqlExportDescriptor(
        UUID uuid,
        ExportDataSource dataSource,
        ExportSource exportSource,
        boolean overwrite,
        String path,
        SqlOptions sqlOptions,
        boolean enabled)
    {
        super(uuid, dataSource, exportSource, overwrite, path, t3.utils.export.ExportFormat.SQL, enabled);
        this.sqlOptions = sqlOptions;
    }
    
    /** @return the sqlOptions */
    public SqlOptions getSqlOptions()
    {
        return this.sqlOptions;
    }

    /** @param sqlOptions the sqlOptions to set */
    public void setSqlOptions(SqlOptions sqlOptions)
    {
        this.sqlOptions = sqlOptions;
    }

    @Override
    public OutputTarget createUnitBuilder()
    {
        // The formatter title is "<database>: <collection>". For example, database "shop" and
        // collection "orders" give "shop: orders". getSource() must be non-null.
        return new SqlFormatter(this.getSource().getDatabaseName() + ": " + this.getSource().getCollectionName(), this.sqlOptions);
    }

    @Override
    public String getFileExtension()
    {
        return ".sql";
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
        // Nested under "sqlOptions". fromMap reads the same key back through SqlOptions.fromMap.
        m.put("sqlOptions", this.sqlOptions.toMap());
        return m;
    }

    /**
     * Creates a {@link SqlExportDescriptor} from a map of settings.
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
     * @return Returns a new {@link SqlExportDescriptor}.
     */
    public static SqlExportDescriptor fromMap(UUID uuid, ExportDataSource dataSource2, ExportSource source, boolean overwrite, String path, Map settings, boolean enabled)
    {
        // The key must match the one toMap writes. If the key is missing, null is passed to
        // SqlOptions.fromMap.
        return new SqlExportDescriptor(uuid, dataSource2, source, overwrite, path, SqlOptions.fromMap((Map) settings.get("sqlOptions")), enabled);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // An exact class match, so only SqlExportDescriptor instances can be equal.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        final SqlExportDescriptor that = (SqlExportDescriptor) obj;
        // Objects.equals accepts null options on either side, and Objects.hash in hashCode does
        // too.
        return Objects.equals(this.sqlOptions, that.sqlOptions);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), this.sqlOptions);
    } 
}
