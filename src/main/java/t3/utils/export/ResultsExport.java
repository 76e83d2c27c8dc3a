package t3.utils.export;

import java.util.List;
import java.util.UUID;

import t3.utils.export.unit.ExportDescriptor;

/**
 * An export of query results that the main window hands to the import/export service.
 */
public class ResultsExport extends KerberosLinkListener {

    public ResultsExport(UUID id, List<ExportDescriptor> units, ExportSettings settings) {
        super(id, units, settings);
    }
}
