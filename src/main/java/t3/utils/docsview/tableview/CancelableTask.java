package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocumentViewPath;
import app.utils.document.ArrayField;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * One level of the table view of a result: the rows shown at a path of the documents (the
 * documents themselves at the root, or the embedded objects or array elements found at a nested
 * path), their columns, and the saved view state that the level is shown with.
 */
public class CancelableTask
{
    private final CancelableTask root;
    private final Object result;
    private final List<DocumentNode> rowNodes;
    private final DocumentViewPath path;
    private final DocsTableViewState viewState;

    /** The root level: one row per document of the result. */
    public CancelableTask(Object result, List<DocumentNode> documents, DocsTableViewState viewState)
    {
        this(null, result, documents, DocumentViewPath.root(), viewState);
    }

    private CancelableTask(CancelableTask root, Object result, List<DocumentNode> rowNodes, DocumentViewPath path, DocsTableViewState viewState)
    {
        this.root = root;
        this.result = result;
        this.rowNodes = Collections.unmodifiableList(new ArrayList<>(rowNodes));
        this.path = path;
        this.viewState = viewState;
    }

    /** The root level of the table that this level belongs to. */
    public CancelableTask getTable()
    {
        return root == null ? this : root;
    }

    public DocsTableViewState getViewState()
    {
        return viewState;
    }

    /** The query result that the rows come from. */
    public Object getResult()
    {
        return result;
    }

    public DocumentViewPath getPath()
    {
        return path;
    }

    /** The path below the documents; empty at the root level. */
    public Optional<DocumentViewPath> getNestedPath()
    {
        return path.isEmpty() ? Optional.empty() : Optional.of(path);
    }

    public String getNestedPathKey()
    {
        return path.relativeTo(null);
    }

    public List<RowKey> getRows()
    {
        List<RowKey> rows = new ArrayList<>();
        for (DocumentNode node : rowNodes) {
            rows.add(new RowKey(node));
        }
        return rows;
    }

    /**
     * A Data column for each field of the object rows, in the order they first appear, and one
     * ArrayValue column where some rows are plain values.
     */
    public List<StateMap> getColumns()
    {
        Set<String> names = new LinkedHashSet<>();
        boolean plainValues = false;
        for (DocumentNode node : rowNodes) {
            if (node instanceof Database object) {
                for (DocumentNode child : object.getChildren()) {
                    names.add(child.getName());
                }
            }
            else {
                plainValues = true;
            }
        }
        List<StateMap> columns = new ArrayList<>();
        if (plainValues) {
            columns.add(new StateMap(this, "", SortColumn.ArrayValue));
        }
        for (String name : names) {
            columns.add(new StateMap(this, name, SortColumn.Data));
        }
        return columns;
    }

    /**
     * The level of the values of the column that have the type: the objects (OBJECT) or the
     * elements of the arrays (ARRAY) found there; this level when there are none.
     */
    public CancelableTask expandColumn(StateMap column, FieldType type)
    {
        List<DocumentNode> nested = new ArrayList<>();
        for (RowKey row : getRows()) {
            DocumentNode cell = column.getValue(row).orElse(null);
            if (type == FieldType.ARRAY && cell instanceof ArrayField array) {
                nested.addAll(array.getElements());
            }
            else if (type == FieldType.OBJECT && cell instanceof Database object) {
                nested.add(object);
            }
        }
        if (nested.isEmpty()) {
            return this;
        }
        String name = column.getSortColumn() == SortColumn.Data ? column.getName() : "[]";
        return new CancelableTask(getTable(), result, nested, DocumentViewPath.childOfType(path, name, type), viewState);
    }

    /** The level of the fields or elements of one value; this level for a value without any. */
    public CancelableTask expandValue(DocumentNode value)
    {
        List<DocumentNode> nested = new ArrayList<>();
        if (value instanceof ArrayField array) {
            nested.addAll(array.getElements());
        }
        else if (value instanceof Database object) {
            nested.add(object);
        }
        if (nested.isEmpty()) {
            return this;
        }
        return new CancelableTask(getTable(), result, nested, DocumentViewPath.childOfType(path, value.getName(), value.getType()), viewState);
    }

    /** The same rows, read again with the view state as it is now. */
    public CancelableTask rebuild()
    {
        return new CancelableTask(root, result, rowNodes, path, viewState);
    }

    public CancelableTask withState(DocsTableViewState state)
    {
        return new CancelableTask(root, result, rowNodes, path, state);
    }
}
