package t3.veltavio.connection;

import t3.veltavio.SqlFormat;

/**
 * Connection builders for Microsoft SQL Server.
 */
public final class MsSqlBuilders {

    private MsSqlBuilders() {
    }

    public static SqlConnectionBuilder createMsSql() {
        return new SqlConnectionBuilder(SqlFormat.MSSQL);
    }

    public static SqlConnectionBuilder createMsSql2016() {
        return new SqlConnectionBuilder(SqlFormat.MSSQL_2016);
    }
}
