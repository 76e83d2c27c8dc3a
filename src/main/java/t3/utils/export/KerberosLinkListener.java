package t3.utils.export;

import java.util.List;
import java.util.UUID;

import t3.utils.export.unit.ExportDescriptor;

/**
 * An export request as the import/export service runs it: the job's units with the id that
 * locks the job while it runs and the export settings it runs with.
 */
public class KerberosLinkListener extends ExportJob {

    private final UUID id;
    private final ExportSettings settings;

    public KerberosLinkListener(UUID id, List<ExportDescriptor> units, ExportSettings settings) {
        super(units);
        this.id = id;
        this.settings = settings;
    }

    public UUID getId() {
        return id;
    }

    public ExportSettings getSettings() {
        return settings;
    }
}
