/*
 * Immutable pair of a name and its SQL type string, set once in the constructor and read through
 * two getters.
 */
package t3.eldanex.gui.sqlmapping;

public class SqlTypeEntry {

    private String name;
    private String sqlType;

    public SqlTypeEntry(
            String aName,
            String aSqlType) {
        name = aName;
        sqlType = aSqlType;
    }

    public String getName() {
        return name;
    }

    public String getSqlType() {
        return sqlType;
    }

}
