package t3.veltavio.connection;

import t3.veltavio.SqlFormat;

/**
 * Connection builders for Oracle Database.
 */
public final class OracleBuilders {

    private OracleBuilders() {
    }

    public static SqlConnectionBuilder createOracle() {
        return new SqlConnectionBuilder(SqlFormat.ORACLE);
    }

    public static SqlConnectionBuilder createOracle12c() {
        return new SqlConnectionBuilder(SqlFormat.ORACLE_12C);
    }

    public static SqlConnectionBuilder createOracle12cPlus() {
        return new SqlConnectionBuilder(SqlFormat.ORACLE_12_2C_PLUS);
    }
}
