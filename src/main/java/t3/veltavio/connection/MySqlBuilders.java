package t3.veltavio.connection;

import t3.veltavio.SqlFormat;

/**
 * Connection builders for MySQL and MariaDB servers.
 */
public final class MySqlBuilders {

    private MySqlBuilders() {
    }

    public static SqlConnectionBuilder createMySql() {
        return new SqlConnectionBuilder(SqlFormat.MYSQL);
    }

    public static SqlConnectionBuilder createMySql57() {
        return new SqlConnectionBuilder(SqlFormat.MYSQL_5_7);
    }
}
