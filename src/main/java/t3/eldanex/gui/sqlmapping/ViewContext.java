package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Label;

import t3.utils.sqlexport.ColumnMapping;

/**
 * The table view of a column mapping section: its columns, the naming option, and the columns
 * changed since it was shown.
 */
class ViewContext {

    final List<ColumnMapping> columns;
    final NamingOptions options = new NamingOptions();
    final Set<ColumnMapping> changed = new LinkedHashSet<>();
    TableViewer viewer;
    Label status;

    ViewContext(List<ColumnMapping> columns) {
        this.columns = new ArrayList<>(columns);
    }

    /** Called when a row's check changed: the column is included or excluded in turn. */
    void markChanged(ColumnMapping field) {
        field.setIncluded(!field.isIncluded());
        changed.add(field);
    }

    void updateState() {
        long included = columns.stream().filter(ColumnMapping::isIncluded).count();
        status.setText(included + " of " + columns.size() + " columns included"
            + (changed.isEmpty() ? "" : ", " + changed.size() + " changed"));
    }

    void refresh() {
        viewer.refresh();
        updateState();
    }

    /** Whether the name column shows and edits the SQL names or the field names. */
    static class NamingOptions {

        private boolean sqlNaming = true;

        boolean isSqlNaming() {
            return sqlNaming;
        }

        void setSqlNaming(boolean sqlNaming) {
            this.sqlNaming = sqlNaming;
        }
    }
}
