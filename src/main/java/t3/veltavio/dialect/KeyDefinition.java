package t3.veltavio.dialect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

/**
 * The tables and constraint name of a foreign key, read from a JDBC imported-keys result set row.
 */
class KeyDefinition {

    final String localCatalog;
    final String localSchema;
    final String localTable;
    final String remoteCatalog;
    final String remoteSchema;
    final String remoteTable;
    final String constraintName;

    KeyDefinition(ResultSet rs) throws SQLException {
        localCatalog = rs.getString("FKTABLE_CAT");
        localSchema = rs.getString("FKTABLE_SCHEM");
        localTable = rs.getString("FKTABLE_NAME");
        remoteCatalog = rs.getString("PKTABLE_CAT");
        remoteSchema = rs.getString("PKTABLE_SCHEM");
        remoteTable = rs.getString("PKTABLE_NAME");
        constraintName = rs.getString("FK_NAME");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyDefinition)) return false;
        KeyDefinition that = (KeyDefinition) o;
        return Objects.equals(localCatalog, that.localCatalog) && Objects.equals(localSchema, that.localSchema)
                && Objects.equals(localTable, that.localTable) && Objects.equals(remoteCatalog, that.remoteCatalog)
                && Objects.equals(remoteSchema, that.remoteSchema) && Objects.equals(remoteTable, that.remoteTable)
                && Objects.equals(constraintName, that.constraintName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localCatalog, localSchema, localTable, remoteCatalog, remoteSchema, remoteTable, constraintName);
    }
}
