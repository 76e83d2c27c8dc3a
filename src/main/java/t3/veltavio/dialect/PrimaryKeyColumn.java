/*
 * Holds one row of JDBC primary-key metadata, read by the standard column names when constructed,
 * and exposes the column's name and its position within the key.
 */
package t3.veltavio.dialect;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

class PrimaryKeyColumn {

    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String columnName;
    private final int keySeq;
    private final String pkName;
    final Database owner;

    PrimaryKeyColumn(Database owner, ResultSet rs) throws SQLException {
        this.owner = owner;
        catalog = rs.getString("TABLE_CAT");
        schema = rs.getString("TABLE_SCHEM");
        tableName = rs.getString("TABLE_NAME");
        columnName = rs.getString("COLUMN_NAME");
        keySeq = rs.getInt("KEY_SEQ");
        pkName = rs.getString("PK_NAME");

    }

    public int getIndex() {
        // KEY_SEQ is 1-based, so the first column of a key (KEY_SEQ 1) gets index 0 and a
        // two-column key yields 0 and 1.
        return keySeq - 1;
    }

    public String getColumnName() {
        // A null column name is returned as an empty string.
        return Strings.nullToEmpty(columnName);
    }
}
