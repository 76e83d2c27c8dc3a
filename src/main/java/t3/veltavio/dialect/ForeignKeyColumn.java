package t3.veltavio.dialect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

/**
 * One column pair of a foreign key: the local column and the remote column it references.
 */
class ForeignKeyColumn {

    private final String localColumn;
    private final String remoteColumn;

    ForeignKeyColumn(ResultSet rs) throws SQLException {
        localColumn = rs.getString("FKCOLUMN_NAME");
        remoteColumn = rs.getString("PKCOLUMN_NAME");
    }

    public String getLocalColumn() {
        return localColumn;
    }

    public String getRemoteColumn() {
        return remoteColumn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ForeignKeyColumn)) return false;
        ForeignKeyColumn that = (ForeignKeyColumn) o;
        return Objects.equals(localColumn, that.localColumn) && Objects.equals(remoteColumn, that.remoteColumn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localColumn, remoteColumn);
    }
}
