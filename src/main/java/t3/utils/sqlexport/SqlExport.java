package t3.utils.sqlexport;

import java.util.List;
import java.util.UUID;

import t3.utils.export.ExportSettings;
import t3.utils.export.KerberosLinkListener;
import t3.utils.export.unit.ExportDescriptor;

/**
 * An export of collections to SQL: its units write SQL statements to files or to a SQL server, and
 * it runs with the export settings it was made with.
 */
public class SqlExport extends KerberosLinkListener {

    public SqlExport(UUID id, List<ExportDescriptor> units, ExportSettings settings) {
        super(id, units, settings);
    }
}
