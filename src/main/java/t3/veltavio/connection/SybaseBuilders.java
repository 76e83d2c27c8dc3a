package t3.veltavio.connection;

import t3.veltavio.SqlFormat;

/**
 * Connection builder for Sybase ASE.
 */
public final class SybaseBuilders {

    private SybaseBuilders() {
    }

    public static SqlConnectionBuilder createSybase() {
        return new SqlConnectionBuilder(SqlFormat.SYBASE);
    }
}
