/*
 * Lets a table cell pick an index type from a read-only drop-down. The list offered is INDEX_TYPES
 * filtered by the server version and kept in availableTypes. The cell's value is a position in
 * that list, so getValue, the combo items and setValue must all index the same array. A committed
 * choice is not stored here: it is handed to the onChange callback with the node and the type's
 * description, and then the row is redrawn.
 */
package t3.eldanex.gui.index.editing;

import java.util.Arrays;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import t3.eldanex.gui.index.options.IndexType;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.DocumentNode;

public class IndexTypeEditingSupport extends EditingSupport {

    /**
     * Fixed offering order; the combo lists the types that survive filtering in this order.
     */
    private static final IndexType[] INDEX_TYPES = new IndexType[]{
            IndexType.ASCENDING,
            IndexType.DESCENDING,
            IndexType.HASHED,
            IndexType.TEXT,
            IndexType.SPHERE_2D,
            IndexType.D2,
            IndexType.GEOHAYSTACK
    };

    private IndexType[] availableTypes = new IndexType[0];

    private final TableViewer viewer;

    private final BiConsumer onChange;
    private final MongoServerVersion serverVersion;

    public IndexTypeEditingSupport(TableViewer viewer, BiConsumer onChange, MongoServerVersion serverVersion) {
        super(viewer);
        this.viewer = viewer;
        this.serverVersion = serverVersion;
        this.onChange = onChange;

        refreshAvailableTypes();
    }

    /**
     * Recomputes the list from serverVersion. A null version leaves it empty, because
     * isAvailableInCurrentVersion returns false for every type in that case.
     */
    public void refreshAvailableTypes() {
        availableTypes =
                Arrays.stream(INDEX_TYPES)
                        .filter(it -> it.isAvailableInCurrentVersion(serverVersion))
                        .toArray(IndexType[]::new);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new editor is built on each call, so its items always reflect the current
        // availableTypes.
        String[] items = Arrays.stream(availableTypes)
                .map(IndexType::getDescription)
                .toArray(String[]::new);
        ComboBoxCellEditor editor = new ComboBoxCellEditor(viewer.getTable(), items, SWT.DROP_DOWN | SWT.READ_ONLY);
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        if (element instanceof DocumentNode) {
            DocumentNode node = (DocumentNode) element;
            Object v = node.getValue();
            return indexOf(v);
        }
        return 0;
    }

    /**
     * Returns the position of v among availableTypes and falls back to 0 when nothing matches, so
     * a stored value of 5 selects the first entry.
     */
    private int indexOf(Object v) {
        for (int i = 0; i < availableTypes.length; ++i) {
            if (availableTypes[i].getValue().equals(v)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element instanceof DocumentNode) {
            DocumentNode node = (DocumentNode) element;
            if (value instanceof Integer) {
                int newValue = (int) value;
                // Rejects indexes outside the list, such as -1 for no selection, or any index when
                // the list is empty.
                if (newValue < 0 || newValue >= availableTypes.length) {
                    return;
                }
                // The callback receives the description, not the stored value: with the full list,
                // index 1 gives "-1 (desc)" rather than -1.
                onChange.accept(node, availableTypes[newValue].getDescription());
                viewer.update(element, null);
            }
        }

    }

}
