package t3.veltavio.connection;

import t3.veltavio.SqlFormat;

/**
 * Connection builders for PostgreSQL.
 */
public final class PostgresBuilders {

    private PostgresBuilders() {
    }

    public static SqlConnectionBuilder createPostgres() {
        return new SqlConnectionBuilder(SqlFormat.POSTGRE);
    }

    public static SqlConnectionBuilder createPostgres92() {
        return new SqlConnectionBuilder(SqlFormat.POSTGRE_9_2);
    }
}
