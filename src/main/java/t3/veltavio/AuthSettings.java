package t3.veltavio;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.sql.Driver;
import java.sql.DriverManager;

/**
 * The JDBC driver each SQL target needs, named by its driver class.
 */
public enum AuthSettings {
    MYSQL_DRIVER("org.mariadb.jdbc.Driver"),
    MSSQL_DRIVER("com.microsoft.sqlserver.jdbc.SQLServerDriver"),
    ORACLE_DRIVER("oracle.jdbc.OracleDriver"),
    POSTGRE_DRIVER("org.postgresql.Driver"),
    DB2_DRIVER("com.ibm.db2.jcc.DB2Driver"),
    SYBASE("com.sybase.jdbc4.jdbc.SybDriver");

    private final String className;

    AuthSettings(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Loads the driver class from a driver file that the user chose and registers it, wrapped, with
     * the DriverManager, which does not take drivers of other class loaders as they are.
     */
    public void loadDriver(Path driverFile) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {driverFile.toUri().toURL()}, AuthSettings.class.getClassLoader());
        DriverManager.registerDriver(new DelegatingDriver((Driver) Class.forName(className, true, loader).getDeclaredConstructor().newInstance()));
    }

    /**
     * True when the driver class is on the class path or a driver loaded from an installed file is
     * registered for it.
     */
    public boolean checkAvailable() {
        try {
            Class.forName(className, false, AuthSettings.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            return DriverManager.drivers()
                    .anyMatch(d -> d instanceof DelegatingDriver && ((DelegatingDriver) d).isDriverClass(className));
        }
    }
}
