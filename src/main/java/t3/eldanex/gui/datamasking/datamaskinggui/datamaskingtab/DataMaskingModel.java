package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;

/**
 * The masking of one collection: its database and collection names, whether it runs, and the
 * masking tree of its fields. It serves as its own name (target database) and description (source
 * collection) label in the units table.
 */
public class DataMaskingModel {

    private DataMaskingUnit unit;
    private String database;
    private String collection;
    private boolean enabled = true;
    private TableNode table;

    public DataMaskingModel() {
    }

    public static DataMaskingModel create(DataMaskingUnit unit, String database, String collection) {
        DataMaskingModel model = new DataMaskingModel();
        model.unit = unit;
        model.database = database;
        model.collection = collection;
        return model;
    }

    public static DataMaskingModel fromMap(DataMaskingUnit unit, Map map) {
        DataMaskingModel model = create(unit, (String) map.get("database"), (String) map.get("collection"));
        model.enabled = !Boolean.FALSE.equals(map.get("enabled"));
        return model;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (unit != null) {
            map.put("id", unit.getId());
        }
        map.put("database", database);
        map.put("collection", collection);
        map.put("enabled", enabled);
        return map;
    }

    public DataMaskingUnit getUnit() {
        return unit;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /** The collection the masked documents are written to, beside the source one. */
    public String getTargetCollection() {
        return collection + "_masked";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public TableNode getTable() {
        return table;
    }

    public void setTable(TableNode table) {
        this.table = table;
    }

    public TableNode getTableNode() {
        return table;
    }

    public void addFilter(TableNode table) {
        this.table = table;
    }

    /** The masking tree whose masked fields filter the documents written, or null before one is built. */
    public TableNode getFilterSource() {
        return table;
    }

    public DataMaskingModel getNameLabel() {
        return this;
    }

    public DataMaskingModel getDescriptionLabel() {
        return this;
    }

    /** The target database column: masked documents go to the database of the same name. */
    public StyledString getStyledName() {
        return new StyledString(database == null ? "" : database);
    }

    /** The source collection column, with the number of masked fields as a qualifier. */
    public StyledString getStyledDescription() {
        int masked = table == null ? 0 : table.maskedFieldCount();
        StyledString s = new StyledString(collection == null ? "" : collection);
        if (masked > 0) {
            s.append(" (" + masked + (masked == 1 ? " field" : " fields") + " masked)", StyledString.QUALIFIER_STYLER);
        }
        return s;
    }
}
