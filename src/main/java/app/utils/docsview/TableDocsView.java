package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.DocsViewContext;
import app.utils.document.ArrayDocument;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.gui.FindTarget;

/**
 * Table view of a result: one row per document (or per element of an archived array page) and one
 * column per top-level field, which a filter text can narrow to the matching rows.
 */
public class TableDocsView extends Composite implements FindTarget {

    private final DocsSession session;
    private final TableViewer viewer;
    private List<DocumentNode> rows = new ArrayList<>();
    // the result the rows come from; null while an archived array page is shown
    private DocumentList document;
    private String filter = "";
    private boolean active = true;

    public TableDocsView(Composite parent, KeyBuilder settingsScope, DocsSession session, DocsViewContext context,
            boolean includeEditable, boolean allowSorting, boolean allowDirectEdit, boolean allowPagination) {
        super(parent, SWT.NONE);
        this.session = session;
        setLayout(new FillLayout());
        viewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer v, Object parentElement, Object element) {
                return filter.isEmpty() || rowText((DocumentNode) element).contains(filter);
            }
        });
        viewer.addSelectionChangedListener(e -> {
            if (active) {
                session.onSelectionChanged();
            }
        });
    }

    public void setDocument(DocumentList document) {
        this.document = document;
        List<DocumentNode> docs = new ArrayList<>();
        for (Object item : document.getDocuments()) {
            docs.add((DocumentNode) item);
        }
        showRows(docs);
    }

    /** Shows the elements of an archived array page as the rows. */
    public void setArchivePage(ArrayDocument page) {
        document = null;
        showRows(new ArrayList<>(page.getItemTemplate().getChildren()));
    }

    private void showRows(List<DocumentNode> newRows) {
        rows = newRows;
        Table table = viewer.getTable();
        table.setRedraw(false);
        try {
            for (TableColumn column : table.getColumns()) {
                column.dispose();
            }
            Set<String> fields = new LinkedHashSet<>();
            for (DocumentNode row : rows) {
                if (row instanceof Database container) {
                    for (Object child : container.getChildren()) {
                        fields.add(((DocumentNode) child).getName());
                    }
                }
            }
            for (String field : fields) {
                TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
                column.getColumn().setText(field);
                column.getColumn().setWidth(150);
                column.setLabelProvider(new ColumnLabelProvider() {
                    @Override
                    public String getText(Object element) {
                        return cellText((DocumentNode) element, field);
                    }
                });
            }
            viewer.setInput(rows);
        } finally {
            table.setRedraw(true);
        }
    }

    private static String cellText(DocumentNode row, String field) {
        if (!(row instanceof Database container)) {
            return "";
        }
        DocumentNode cell = container.getChild(field);
        if (cell == null) {
            return "";
        }
        if (cell instanceof ArrayField array) {
            return "[ " + array.childCount() + " elements ]";
        }
        if (cell instanceof Database nested) {
            return "{ " + nested.childCount() + " fields }";
        }
        return String.valueOf(cell.getValue());
    }

    private String rowText(DocumentNode row) {
        StringBuilder text = new StringBuilder();
        for (TableColumn column : viewer.getTable().getColumns()) {
            text.append(cellText(row, column.getText())).append('\t');
        }
        return text.toString();
    }

    /** Shows only the rows with a cell that contains the text; an empty text shows all rows. */
    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
        viewer.refresh();
    }

    public void setFocusListener(FocusListener focusListener) {
        viewer.getTable().addFocusListener(focusListener);
    }

    /** While inactive, selection changes are not reported to the session. */
    public void setTableActive(boolean active) {
        this.active = active;
    }

    /** Shows the result again after one of its documents was replaced by doc, and selects doc. */
    public void updateDocument(Collection2 doc) {
        if (document == null) {
            viewer.refresh();
            return;
        }
        setDocument(document);
        viewer.setSelection(new StructuredSelection(doc), true);
    }

    public void refreshDocument(Collection2 doc) {
        if (doc == null) {
            viewer.refresh();
        } else {
            viewer.refresh(doc);
        }
    }

    public void removeNode(DocumentNode node) {
        if (rows.remove(node)) {
            viewer.remove(node);
        } else {
            viewer.refresh(rowOf(node));
        }
    }

    public void updateNode(DocumentNode node, NodeUpdate update) {
        viewer.refresh(rowOf(node));
    }

    public void selectNode(DocumentNode node) {
        viewer.setSelection(new StructuredSelection(rowOf(node)), true);
    }

    public void revealNode(DocumentNode node) {
        viewer.reveal(rowOf(node));
        selectNode(node);
    }

    /** The row that shows the node: the node itself or its top-level document. */
    private DocumentNode rowOf(DocumentNode node) {
        DocumentNode row = node;
        while (row != null && !rows.contains(row)) {
            row = row.getParent();
        }
        return row == null ? node : row;
    }

    public DocumentNode getSelectedNode() {
        Object first = viewer.getStructuredSelection().getFirstElement();
        return first instanceof DocumentNode ? (DocumentNode) first : null;
    }

    public DocumentNode getSelectedElement() {
        return getSelectedNode();
    }

    public List getSelectedItems() {
        return new ArrayList(viewer.getStructuredSelection().toList());
    }

    public List getItems() {
        return new ArrayList(rows);
    }

    /** The rows that pass the filter. */
    public List getVisibleItems() {
        return Arrays.stream(viewer.getTable().getItems()).map(TableItem::getData).collect(Collectors.toList());
    }

    public int getItemCount() {
        return viewer.getTable().getItemCount();
    }

    public ResultsViewModel getViewModel() {
        return new ResultsViewModel(session);
    }

    /** Whether the table shows the rows of the result it was last given. */
    public boolean isConsistent() {
        return viewer.getInput() == rows;
    }

    @Override
    public boolean setFocus() {
        return viewer.getTable().setFocus();
    }

    @Override
    public String getSelectedText() {
        List<String> lines = new ArrayList<>();
        for (Object row : viewer.getStructuredSelection().toList()) {
            lines.add(rowText((DocumentNode) row).trim());
        }
        return String.join("\n", lines);
    }

    @Override
    public void fillContextMenu(Menu contextMenu) {
        if (!filter.isEmpty()) {
            MenuItem showAll = new MenuItem(contextMenu, SWT.PUSH);
            showAll.setText("Show All Rows");
            showAll.addListener(SWT.Selection, e -> setFilter(""));
        }
    }
}
