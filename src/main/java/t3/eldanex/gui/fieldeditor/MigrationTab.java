package t3.eldanex.gui.fieldeditor;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.migration.DataItem;

/**
 * The fields of a migration with the format each is written in: a table that shows them nested,
 * lets them be dragged under or before one another, and lets their format be chosen.
 */
public class MigrationTab extends Composite {
    final Panel panel;
    /** The items being dragged, from drag start to drop. */
    List<DataItem> selectedItems;

    public MigrationTab(Composite parent, MigrationAction action, List<DataItem> items) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        Button reload = new Button(this, SWT.PUSH);
        reload.setText("Reload");
        reload.addSelectionListener(new ActionSelectionListener(this, action));
        panel = new Panel(this, action, items);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        panel.updateState();
    }

    /** The fields' table with its model and state line. */
    class Panel extends Composite {
        final Model model = new Model();
        final TableViewer treeViewer;
        private final Label status;

        Panel(Composite parent, MigrationAction action, List<DataItem> items) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(1, false));
            model.roots.addAll(items);
            treeViewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
            treeViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            treeViewer.getTable().setHeaderVisible(true);
            treeViewer.setContentProvider(ArrayContentProvider.getInstance());
            TableViewerColumn format = new TableViewerColumn(treeViewer, SWT.NONE);
            format.getColumn().setText("Format");
            format.getColumn().setWidth(300);
            format.setLabelProvider(new HighlightLabelProvider(MigrationTab.this) {
                @Override
                public String getText(Object element) {
                    DataItem item = (DataItem) element;
                    String indent = "    ".repeat(model.depthOf(item));
                    return indent + (item.getExportFormat() == null ? "" : item.getExportFormat().userFriendlyString);
                }
            });
            format.setEditingSupport(new ExportFormatEditingSupport(MigrationTab.this, treeViewer, action));

            Transfer[] transfers = { LocalSelectionTransfer.getTransfer() };
            treeViewer.addDragSupport(DND.DROP_MOVE, transfers, new DragSourceAdapter() {
                @Override
                public void dragStart(DragSourceEvent event) {
                    selectedItems = new ArrayList<>((List<DataItem>) treeViewer.getStructuredSelection().toList());
                    LocalSelectionTransfer.getTransfer().setSelection(treeViewer.getStructuredSelection());
                    event.doit = !selectedItems.isEmpty();
                }

                @Override
                public void dragFinished(DragSourceEvent event) {
                    selectedItems = null;
                }
            });
            treeViewer.addDropSupport(DND.DROP_MOVE, transfers, new TableDropAdapter(MigrationTab.this, treeViewer));

            status = new Label(this, SWT.NONE);
            status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        void updateState() {
            List<DataItem> items = model.flatten();
            treeViewer.setInput(items);
            long highlighted = items.stream().filter(DataItem::isHighlighted).count();
            status.setText(items.size() + " fields" + (highlighted > 0 ? ", " + highlighted + " matching" : ""));
            layout(true);
        }
    }

    /** The items in order, each with the items nested under it. */
    static class Model {
        final List<DataItem> roots = new ArrayList<>();
        final Map<DataItem, List<DataItem>> children = new IdentityHashMap<>();

        /** Moves the items under the target, after its own children. */
        void addChild(List<DataItem> items, DataItem target) {
            if (isUnderAny(target, items)) {
                return;
            }
            detach(items);
            children.computeIfAbsent(target, t -> new ArrayList<>()).addAll(items);
        }

        /** Moves the items just before the target, beside it. */
        void addBefore(List<DataItem> items, DataItem target) {
            if (isUnderAny(target, items)) {
                return;
            }
            detach(items);
            List<DataItem> siblings = siblingsOf(target);
            siblings.addAll(siblings.indexOf(target), items);
        }

        private void detach(List<DataItem> items) {
            roots.removeAll(items);
            children.values().forEach(list -> list.removeAll(items));
        }

        private List<DataItem> siblingsOf(DataItem item) {
            for (List<DataItem> list : children.values()) {
                if (list.contains(item)) {
                    return list;
                }
            }
            return roots;
        }

        private DataItem parentOf(DataItem item) {
            for (Map.Entry<DataItem, List<DataItem>> entry : children.entrySet()) {
                if (entry.getValue().contains(item)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        /** Whether the target is one of the items or nested under one of them. */
        private boolean isUnderAny(DataItem target, List<DataItem> items) {
            for (DataItem at = target; at != null; at = parentOf(at)) {
                if (items.contains(at)) {
                    return true;
                }
            }
            return false;
        }

        int depthOf(DataItem item) {
            int depth = 0;
            for (DataItem at = parentOf(item); at != null; at = parentOf(at)) {
                depth++;
            }
            return depth;
        }

        List<DataItem> flatten() {
            List<DataItem> all = new ArrayList<>();
            addAll(roots, all);
            return all;
        }

        private void addAll(List<DataItem> items, List<DataItem> all) {
            for (DataItem item : items) {
                all.add(item);
                addAll(children.getOrDefault(item, List.of()), all);
            }
        }
    }
}
