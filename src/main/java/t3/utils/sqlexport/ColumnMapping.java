package t3.utils.sqlexport;

/**
 * One column of a table mapping: the source field name, the SQL column name it is written under,
 * and whether it is exported at all.
 */
public class ColumnMapping {

    private String name;
    private String sqlName;
    private boolean included = true;

    public ColumnMapping(String name, String sqlName) {
        this.name = name;
        this.sqlName = sqlName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSqlName() {
        return sqlName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }
}
