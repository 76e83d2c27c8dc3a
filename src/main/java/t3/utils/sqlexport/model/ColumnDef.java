package t3.utils.sqlexport.model;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;

/**
 * A table or column definition taken from a document schema: a table has no parent and holds its
 * columns, a column of an embedded document holds the columns of that document's fields.
 */
public class ColumnDef {

    private final ColumnDef parent;
    private final String name;
    private final ColumnList columns;
    private FieldType type;
    private boolean appendToExisting;

    public ColumnDef(ColumnDef parent, String name, ColumnList columns) {
        this.parent = parent;
        this.name = name;
        this.columns = columns;
    }

    /**
     * With flatten, the column is named by the field's dotted path so that embedded fields keep
     * distinct names in one table; with valueOnly, embedded fields get no columns of their own.
     */
    public static ColumnDef fromNode(ColumnDef parent, DocumentNode node, boolean flatten, boolean appendToExisting,
            boolean valueOnly) {
        String name = flatten ? node.getPath() : node.getName();
        ColumnList children = new ColumnList();
        ColumnDef column = new ColumnDef(parent, name, children);
        // a scanned field's own type is undefined; its type is the one the scan met most often
        column.type = SqlColumnMapping.getWeightedTypes(node).get(0).getKey();
        column.appendToExisting = appendToExisting;
        if (!valueOnly && node.hasChildren()) {
            for (DocumentNode child : node.getChildren()) {
                children.add(fromNode(column, child, flatten, appendToExisting, valueOnly));
            }
        }
        return column;
    }

    public ColumnDef getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public FieldType getType() {
        return type;
    }

    public ColumnList getColumns() {
        return columns;
    }

    public boolean isAppendToExisting() {
        return appendToExisting;
    }
}
