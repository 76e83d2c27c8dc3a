package t3.utils.docsview.tableview;

import java.util.Objects;
import java.util.Optional;

import app.utils.docsview.DocumentViewPath;
import app.utils.document.Database;
import app.utils.document.DocumentNode;

/**
 * One column of a table level: a field of the rows (Data) or the rows' own values (ArrayValue).
 */
public class StateMap implements TableColumnKey
{
    private final CancelableTask owner;
    private final String name;
    private final SortColumn sortColumn;

    public StateMap(CancelableTask owner, String name, SortColumn sortColumn)
    {
        this.owner = owner;
        this.name = name;
        this.sortColumn = sortColumn;
    }

    public CancelableTask getOwner()
    {
        return owner;
    }

    public String getName()
    {
        return name;
    }

    public SortColumn getSortColumn()
    {
        return sortColumn;
    }

    /** The cell of the row in this column; empty where the row lacks the field. */
    public Optional<DocumentNode> getValue(RowKey row)
    {
        DocumentNode node = row.getNode();
        if (sortColumn == SortColumn.ArrayValue) {
            return Optional.ofNullable(node);
        }
        return node instanceof Database object ? Optional.ofNullable(object.getChild(name)) : Optional.empty();
    }

    @Override
    public String getKey(DocumentViewPath relativeTo)
    {
        DocumentViewPath path = sortColumn == SortColumn.Data ? DocumentViewPath.child(owner.getPath(), name) : owner.getPath();
        return path.relativeTo(relativeTo);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof StateMap other && owner.getPath().equals(other.owner.getPath())
            && Objects.equals(name, other.name) && sortColumn == other.sortColumn;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(owner.getPath(), name, sortColumn);
    }
}
