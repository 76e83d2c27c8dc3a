package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.FieldType;
import t3.utils.sqlexport.model.ColumnDef;
import t3.utils.sqlexport.types.DataType;

/**
 * A field of the masking tree, built from a column definition: it holds the masking rules applied
 * to the field and the nodes of its embedded fields.
 */
public class ColumnGroupNode {

    private final ColumnGroupNode parent;
    private final ColumnDef column;
    private final List<ColumnGroupNode> children = new ArrayList<>();
    private final List<MaskingRuleItem> maskings = new ArrayList<>();

    public ColumnGroupNode(ColumnGroupNode parent, ColumnDef column) {
        this.parent = parent;
        this.column = column;
        if (column.getColumns() != null) {
            for (ColumnDef child : column.getColumns()) {
                children.add(new ColumnGroupNode(this, child));
            }
        }
    }

    public String getName() {
        return column.getName();
    }

    /** The dotted path of the field in a document; flattened column names already hold it. */
    public String getPath() {
        String name = column.getName();
        if (parent == null || name.startsWith(parent.getPath() + ".")) {
            return name;
        }
        return parent.getPath() + "." + name;
    }

    public List<ColumnGroupNode> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List<MaskingRuleItem> getMaskings() {
        return maskings;
    }

    public boolean isMasked() {
        return !maskings.isEmpty();
    }

    public boolean isArray() {
        return column.getType() == FieldType.ARRAY || column.getType() == FieldType.ARRAY_DOCUMENT;
    }

    /** The kind of data the field holds, by which its masking types are offered; fields of other kinds count as binary. */
    public DataType getDataType() {
        return column.getType() == null ? DataType.BINARY : switch (column.getType()) {
            case STRING -> DataType.TEXT;
            case NUMBER, NUMBER_INT, NUMBER_LONG, NUMBER_DECIMAL -> DataType.NUMBER;
            case DATE, TIMESTAMP -> DataType.DATE;
            case BOOLEAN -> DataType.BOOLEAN;
            default -> DataType.BINARY;
        };
    }

    public boolean isArrayItem() {
        return parent != null && parent.isArray();
    }

    /** The number of masked fields below this node. */
    public int getMaskedFieldCount() {
        int count = 0;
        for (ColumnGroupNode child : children) {
            count += (child.isMasked() ? 1 : 0) + child.getMaskedFieldCount();
        }
        return count;
    }

    /** Adds this node, when masked, and the masked nodes below it to the given list. */
    void collectMasked(List<ColumnGroupNode> result) {
        if (isMasked()) {
            result.add(this);
        }
        children.forEach(c -> c.collectMasked(result));
    }
}
