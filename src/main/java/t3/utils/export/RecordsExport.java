package t3.utils.export;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.export.unit.ExportDescriptor;

/**
 * An export of records to files; besides its units it holds the targets the records are
 * written to, the first of which the completion notice names.
 */
public class RecordsExport extends KerberosLinkListener {

    private final List targets;

    public RecordsExport(UUID id, List<ExportDescriptor> units, ExportSettings settings, List targets) {
        super(id, units, settings);
        this.targets = new ArrayList(targets);
    }

    public List getTargets() {
        return targets;
    }
}
