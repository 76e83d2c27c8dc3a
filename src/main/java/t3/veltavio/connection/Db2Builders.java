package t3.veltavio.connection;

import t3.veltavio.SqlFormat;

/**
 * Connection builder for IBM DB2.
 */
public final class Db2Builders {

    private Db2Builders() {
    }

    public static SqlConnectionBuilder createDb2() {
        return new SqlConnectionBuilder(SqlFormat.DB2);
    }
}
