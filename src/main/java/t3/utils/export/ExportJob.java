package t3.utils.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.export.unit.ExportDescriptor;

/**
 * An export as the user runs it: its units, each exporting one source to one target.
 */
public class ExportJob {

    private final List<ExportDescriptor> units;

    public ExportJob(List<ExportDescriptor> units) {
        this.units = new ArrayList<>(units);
    }

    public List<ExportDescriptor> getUnits() {
        return Collections.unmodifiableList(units);
    }
}
