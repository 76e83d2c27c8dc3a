/*
 * Gives the text for a schema tree column: an unwind stage names its unwind path, an extracted
 * value shows its path under extractedValue, and any other element is labeled with its path as a
 * ConnectionUnit.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.reschema.units.ConnectionUnit;
import t3.eldanex.gui.reschema.units.ExtractedValueUnit;
import t3.eldanex.gui.reschema.units.UnwindUnit;

class UnwindLabelProvider extends ColumnLabelProvider {

    final SchemaTreeView view;

    UnwindLabelProvider(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public String getText(final Object o) {
        if (o instanceof UnwindUnit)
            return "Unwind " + ((UnwindUnit) o).getUnwindPath() + " into extractedValue";
        if (o instanceof ExtractedValueUnit && ((ExtractedValueUnit) o).isExtracted()) {
            String path = ((ExtractedValueUnit) o).getPath();
            // An empty path shows plain "extractedValue"; e.g. the path "a.b" shows
            // "extractedValue.a.b".
            String formattedPath = path.isEmpty() ? "" : "." + path;
            return "extractedValue" + formattedPath;
        }
        // An element that fits neither case must be a ConnectionUnit, or this cast throws.
        return ((ConnectionUnit) o).getPath();
    }
}
