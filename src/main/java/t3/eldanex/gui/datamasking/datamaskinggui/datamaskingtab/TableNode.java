package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.model.ColumnDef;

/**
 * Root of the masking tree of one collection, built from the detected table definition; its
 * masked fields are the rules that a masking run applies.
 */
public class TableNode {

    private final ColumnDef table;
    private final List<ColumnGroupNode> columns = new ArrayList<>();

    public TableNode(ColumnDef table) {
        this.table = table;
        if (table.getColumns() != null) {
            for (ColumnDef column : table.getColumns()) {
                columns.add(new ColumnGroupNode(null, column));
            }
        }
    }

    public String getName() {
        return table.getName();
    }

    public List<ColumnGroupNode> getColumns() {
        return columns;
    }

    /** The masked fields at any depth, each carrying its masking rules. */
    public List<ColumnGroupNode> getRules() {
        List<ColumnGroupNode> rules = new ArrayList<>();
        columns.forEach(c -> c.collectMasked(rules));
        return rules;
    }

    public int getRuleCount() {
        return getRules().stream().mapToInt(c -> c.getMaskings().size()).sum();
    }

    public int maskedFieldCount() {
        return getRules().size();
    }
}
