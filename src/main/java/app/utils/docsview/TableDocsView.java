package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import com.mongodb.DBRef;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.DocsViewContext;
import app.utils.document.ArrayDocument;
import app.utils.document.ArrayField;
import app.utils.document.ColorAnnotation;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.docsview.tableview.TableViewActions;
import t3.utils.query.model.DocsQuery;
import t3.utils.docsview.tableview.TableViewModel;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.FindTarget;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Table view of a result: one row per document (or per element of an archived array page) and one
 * column per top-level field, which a filter text can narrow to the matching rows.
 */
public class TableDocsView extends Composite implements FindTarget {

    private final DocsSession session;
    // writes reference cells as the tree view shows them
    private final DocsViewContext context;
    private final TableViewer viewer;
    private List<DocumentNode> rows = new ArrayList<>();
    // the result the rows come from; null while an archived array page is shown
    private DocumentList document;
    private String filter = "";
    private boolean active = true;
    // column paths ("a" or "a.b") in table column order
    private final List<String> columnPaths = new ArrayList<>();
    // object columns shown as their embedded fields
    private final Set<String> expandedPaths = new HashSet<>();
    // index of the column last clicked, or -1
    private int focusColumn = -1;
    private ValueDisplayMode2 autoSizeMode = ValueDisplayMode2.OFF;
    // columns the user added that no row has yet, with the type of their new values
    private final Map<String, FieldType> addedColumns = new LinkedHashMap<>();
    private boolean showTypeColors = true;
    // order of the columns: Alphabetical sorts them by name, any other (or null) keeps field order
    private SortOrder sortOrder;
    // columns the user removed from the table
    private final Set<String> removedColumns = new HashSet<>();
    /** The table widget, which the documents view colours. */
    public final Control control;
    // the kind of query of the shown result; cells of an aggregation result are not edited in place
    DocsQuery.QueryKind currentQuery;
    // whether the rows are focused as they are shown
    boolean expandOnLoad = true;
    private final FindReplaceBar findBar;
    // the cells that hold the searched text: their row and the index of their column
    private final List<Map.Entry<DocumentNode, Integer>> matches = new ArrayList<>();

    public TableDocsView(Composite parent, KeyBuilder settingsScope, DocsSession session, DocsViewContext context,
            boolean includeEditable, boolean allowSorting, boolean allowDirectEdit, boolean allowPagination) {
        super(parent, SWT.NONE);
        this.session = session;
        this.context = context;
        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        findBar = new FindReplaceBar(this, SWT.NONE, this, false, true, true, false);
        viewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        control = viewer.getTable();
        control.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer v, Object parentElement, Object element) {
                return filter.isEmpty() || rowText((DocumentNode) element).contains(filter);
            }
        });
        viewer.getTable().addListener(SWT.MouseDown, e -> focusColumn = columnAt(new Point(e.x, e.y)));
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
                addColumnPaths(row, "", fields);
            }
            fields.addAll(addedColumns.keySet());
            fields.removeAll(removedColumns);
            columnPaths.clear();
            columnPaths.addAll(fields);
            if (sortOrder == SortOrder.Alphabetical) {
                columnPaths.sort(String.CASE_INSENSITIVE_ORDER);
            }
            focusColumn = -1;
            for (String field : columnPaths) {
                TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
                column.getColumn().setText(field);
                column.getColumn().setWidth(150);
                column.setLabelProvider(new ColumnLabelProvider() {
                    @Override
                    public String getText(Object element) {
                        return cellText((DocumentNode) element, field);
                    }

                    @Override
                    public Color getForeground(Object element) {
                        DocumentNode cell = showTypeColors ? cellNode((DocumentNode) element, field) : null;
                        return cell == null ? null : (Color) cell.getAnnotation(ColorAnnotation.class)
                                .map(a -> ((ColorAnnotation) a).getColor()).orElse(null);
                    }
                });
            }
            viewer.setInput(rows);
            resizeColumns();
        } finally {
            table.setRedraw(true);
        }
        // an open search counts and selects the matches of the new rows
        if (findBar.isSearchActive()) {
            findBar.updateMatches();
        }
    }

    /** Adds the paths of the fields of the container, going into the expanded object fields. */
    private void addColumnPaths(DocumentNode container, String prefix, Set<String> paths) {
        if (!(container instanceof Database object)) {
            return;
        }
        for (Object child : object.getChildren()) {
            String path = prefix + ((DocumentNode) child).getName();
            if (expandedPaths.contains(path) && child instanceof Database) {
                addColumnPaths((DocumentNode) child, path + ".", paths);
            } else {
                paths.add(path);
            }
        }
    }

    private static DocumentNode cellNode(DocumentNode row, String path) {
        DocumentNode cell = row;
        for (String name : path.split("\\.")) {
            if (!(cell instanceof Database container)) {
                return null;
            }
            cell = container.getChild(name);
        }
        return cell;
    }

    private int columnAt(Point point) {
        TableItem item = viewer.getTable().getItem(point);
        if (item != null) {
            for (int i = 0; i < columnPaths.size(); i++) {
                if (item.getBounds(i).contains(point)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private String cellText(DocumentNode row, String field) {
        DocumentNode cell = cellNode(row, field);
        if (cell == null) {
            return "";
        }
        if (cell instanceof ArrayField array) {
            return "[ " + array.childCount() + " elements ]";
        }
        if (cell instanceof Database nested) {
            return "{ " + nested.childCount() + " fields }";
        }
        // A reference is written as the tree writes it, so that its id keeps its type.
        return String.valueOf(cell.getValue() instanceof DBRef ? context.visit(cell) : cell.getValue());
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

    /**
     * Shows a change of the result: the rows are rebuilt when documents were added to it or
     * removed from it, else the given document's row (all rows for null) is redrawn.
     */
    public void refreshDocument(Collection2 doc) {
        if (document != null && !rows.equals(document.getDocuments())) {
            setDocument(document);
        } else if (doc == null) {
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
        if (update == NodeUpdate.KEY_ADDED) {
            // the new field may need a column of its own
            showRows(rows);
            selectNode(node);
        } else {
            viewer.refresh(rowOf(node));
        }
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

    /** The node of the clicked cell of the selected row (null where the row lacks the field), or the row. */
    public DocumentNode getSelectedNode() {
        DocumentNode row = getSelectedDocumentNode();
        if (row == null || focusColumn < 0 || focusColumn >= columnPaths.size()) {
            return row;
        }
        return cellNode(row, columnPaths.get(focusColumn));
    }

    /** The selected row: a document, or an element of an archived array page. */
    public DocumentNode getSelectedDocumentNode() {
        Object first = viewer.getStructuredSelection().getFirstElement();
        return first instanceof DocumentNode ? (DocumentNode) first : null;
    }

    /** The array of the selected cell, or null when the cell is no array. */
    public ArrayField getSelectedArray() {
        return getSelectedNode() instanceof ArrayField array && focusColumn >= 0 ? array : null;
    }

    /** The column of the selected cell, with the type of its values; empty when no cell is selected. */
    public Optional<TableViewModel> getSelectedCell() {
        DocumentNode row = getSelectedDocumentNode();
        if (row == null || focusColumn < 0 || focusColumn >= columnPaths.size()) {
            return Optional.empty();
        }
        String columnPath = columnPaths.get(focusColumn);
        DocumentViewPath path = DocumentViewPath.root();
        String prefix = "";
        for (String name : columnPath.split("\\.")) {
            prefix = prefix.isEmpty() ? name : prefix + "." + name;
            path = DocumentViewPath.childOfType(path, name, columnType(prefix));
        }
        return Optional.of(new TableViewModel(path, columnType(columnPath)));
    }

    /** The type of the first value found in the column, or String for a column with no value. */
    private FieldType columnType(String path) {
        for (DocumentNode row : rows) {
            DocumentNode cell = cellNode(row, path);
            if (cell != null) {
                return cell.getType();
            }
        }
        return addedColumns.getOrDefault(path, FieldType.STRING);
    }

    /** Adds an empty column for a field that no row has yet; it stays until the view is reset. */
    public void addColumn(String fieldName, FieldType type) {
        addedColumns.put(fieldName, type);
        if (!columnPaths.contains(fieldName)) {
            showRows(rows);
        }
    }

    /** Shows the column again if the user removed it. */
    public void showColumn(String fieldName) {
        if (removedColumns.remove(fieldName)) {
            showRows(rows);
        }
    }

    /** Whether values are drawn in the colours of their types; takes effect with refreshColors. */
    public void setShowTypeColors(boolean show) {
        showTypeColors = show;
    }

    /** Draws the rows again with the current colour settings. */
    public void refreshColors() {
        viewer.refresh(true);
    }

    public void applyQueryKind(DocsQuery.QueryKind kind) {
        currentQuery = kind;
    }

    public void setExpandOnLoad(boolean expandOnLoad) {
        this.expandOnLoad = expandOnLoad;
    }

    /** Copy actions on the selected rows; empty when no row is selected. */
    public Optional<TableViewActions> getActions() {
        List<List<String>> cells = new ArrayList<>();
        for (Object row : viewer.getStructuredSelection().toList()) {
            List<String> line = new ArrayList<>();
            for (String path : columnPaths) {
                line.add(cellText((DocumentNode) row, path));
            }
            cells.add(line);
        }
        return cells.isEmpty() ? Optional.empty() : Optional.of(new TableViewActions(new ArrayList<>(columnPaths), cells));
    }

    public void addSelectionHandler(ISelectionChangedListener handler) {
        viewer.addSelectionChangedListener(handler);
    }

    /** Shows the fields of the selected object cell as columns of their own. */
    public void showEmbeddedFields() {
        DocumentNode cell = getSelectedNode();
        if (cell instanceof Database && focusColumn >= 0 && expandedPaths.add(columnPaths.get(focusColumn))) {
            rebuildColumns();
        }
    }

    /** Shows the object that the selected embedded column belongs to as one column again. */
    public void hideEmbeddedFields() {
        if (focusColumn < 0 || focusColumn >= columnPaths.size()) {
            return;
        }
        String path = columnPaths.get(focusColumn);
        int dot = path.lastIndexOf('.');
        if (dot > 0) {
            String parent = path.substring(0, dot);
            expandedPaths.removeIf(p -> p.equals(parent) || p.startsWith(parent + "."));
            rebuildColumns();
        }
    }

    /** Shows the fields of every object column, at every depth, as columns. */
    public void showAllEmbeddedFields() {
        boolean added;
        do {
            added = false;
            for (String path : new ArrayList<>(columnPaths)) {
                for (DocumentNode row : rows) {
                    if (cellNode(row, path) instanceof Database && expandedPaths.add(path)) {
                        added = true;
                    }
                }
            }
            if (added) {
                rebuildColumns();
            }
        } while (added);
    }

    /** Shows the fields of the object columns as columns of their own, or each object as one column. */
    public void setExpandEmbeddedFields(boolean expand) {
        if (expand) {
            showAllEmbeddedFields();
        } else {
            hideAllEmbeddedFields();
        }
    }

    public void setSortOrder(SortOrder order) {
        sortOrder = order;
        rebuildColumns();
    }

    public void refresh() {
        viewer.refresh();
    }

    public void hideAllEmbeddedFields() {
        expandedPaths.clear();
        rebuildColumns();
    }

    /** Back to one column per top-level field, sized as the auto-size mode says. */
    public void restoreDefaultView() {
        expandedPaths.clear();
        addedColumns.clear();
        removedColumns.clear();
        rebuildColumns();
    }

    public void rebuildColumns() {
        showRows(rows);
    }

    /** Wide columns show whole values; narrow ones the default width. */
    public void setColumnsExpanded(boolean expanded) {
        for (TableColumn column : viewer.getTable().getColumns()) {
            if (expanded) {
                column.pack();
            } else {
                column.setWidth(150);
            }
        }
    }

    public void setAutoSizeMode(ValueDisplayMode2 autoSizeMode) {
        this.autoSizeMode = autoSizeMode == null ? ValueDisplayMode2.OFF : autoSizeMode;
    }

    /** Fits the columns to their full values when on; leaves their widths alone when off. */
    public void setAutoSize(boolean autoSize) {
        setAutoSizeMode(autoSize ? ValueDisplayMode2.FULL_VALUES : ValueDisplayMode2.OFF);
        resizeColumns();
    }

    public void setShowHeader(boolean show) {
        viewer.getTable().setHeaderVisible(show);
    }

    public void setShowGrid(boolean show) {
        viewer.getTable().setLinesVisible(show);
    }

    /** Fits the columns to their content, capped at the compact size limit in compact mode. */
    public void resizeColumns() {
        if (autoSizeMode.isOff()) {
            return;
        }
        for (TableColumn column : viewer.getTable().getColumns()) {
            column.pack();
            if (autoSizeMode.isCompact() && column.getWidth() > autoSizeMode.getSizeLimit()) {
                column.setWidth(autoSizeMode.getSizeLimit());
            }
        }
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
    public int search(String searchText, boolean caseSensitive, boolean forward) {
        matches.clear();
        for (Object row : getVisibleItems()) {
            for (int i = 0; i < columnPaths.size(); i++) {
                String cell = cellText((DocumentNode) row, columnPaths.get(i));
                if (caseSensitive ? cell.contains(searchText) : StringUtils.containsIgnoreCase(cell, searchText)) {
                    matches.add(Map.entry((DocumentNode) row, i));
                }
            }
        }
        return matches.size();
    }

    @Override
    public boolean selectMatch(int index) {
        focusColumn = matches.get(index).getValue();
        viewer.setSelection(new StructuredSelection(matches.get(index).getKey()), false);
        // Through the scroll bars: on GTK a revealed row scrolls on in steps, which any horizontal scroll stops.
        Table table = viewer.getTable();
        Rectangle cell = table.getSelection()[0].getBounds(focusColumn);
        Rectangle area = table.getClientArea();
        int below = cell.y + cell.height - (area.y + area.height);
        if (cell.y < 0 || below > 0) {
            table.getVerticalBar().setSelection(table.getVerticalBar().getSelection() + (cell.y < 0 ? cell.y : below));
        }
        if (cell.x < area.x || cell.x + cell.width > area.x + area.width) {
            table.getHorizontalBar().setSelection(table.getHorizontalBar().getSelection() + cell.x - area.x);
        }
        return true;
    }

    @Override
    public void setFindBarOpen(boolean open, boolean withSelection) {
        findBar.setOpen(open, withSelection);
    }

    @Override
    public boolean isFindBarOpen() {
        return findBar.isOpen();
    }

    @Override
    public void fillContextMenu(Menu contextMenu) {
        if (focusColumn >= 0 && focusColumn < columnPaths.size()) {
            String column = columnPaths.get(focusColumn);
            MenuItem remove = new MenuItem(contextMenu, SWT.PUSH);
            remove.setText("Remove Column '" + column + "'");
            remove.addListener(SWT.Selection, e -> {
                removedColumns.add(column);
                showRows(rows);
            });
        }
        if (!filter.isEmpty()) {
            MenuItem showAll = new MenuItem(contextMenu, SWT.PUSH);
            showAll.setText("Show All Rows");
            showAll.addListener(SWT.Selection, e -> setFilter(""));
        }
    }
}
