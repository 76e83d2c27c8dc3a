/*
 * Enumerates the supported SQL dialects and versions. Each constant fixes a display name, a
 * supplier of its connection builder, seven capability flags, the driver settings it needs and its
 * default port. Callers read the flags directly or through the static list helpers, which filter
 * all constants in declaration order. Statement builders come from a connection builder obtained
 * from the supplier. visit dispatches each constant to its own visitor method, and fromString maps
 * stored names back to constants.
 */
package t3.veltavio;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.common.license.LicenseInfo;
import t3.veltavio.connection.Db2Builders;
import t3.veltavio.connection.MsSqlBuilders;
import t3.veltavio.connection.MySqlBuilders;
import t3.veltavio.connection.OracleBuilders;
import t3.veltavio.connection.PostgresBuilders;
import t3.veltavio.connection.SqlConnectionBuilder;
import t3.veltavio.connection.SybaseBuilders;
import t3.veltavio.statement.SqlStatementBuilder;
import app.utils.AppInfo;
import app.utils.LicenseType;
import app.utils.SqlFormatSpec;

public enum SqlFormat implements SqlFormatSpec {
    /**
     * The flags follow constructor order: JSON type, explicit cascade drop, implicit cascade drop,
     * migration to SQL, migration from SQL, SQL import and SQL export. Base versions have JSON
     * turned off, while the versioned variants, such as MYSQL_5_7 and MSSQL_2016, turn it on.
     */
    MYSQL("MySQL Server",
        MySqlBuilders::createMySql,
        false,
        false,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.MYSQL_DRIVER,
        3306),
    MYSQL_5_7("MySQL Server 5.7 (or higher)",
        MySqlBuilders::createMySql57,
        true,
        false,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.MYSQL_DRIVER,
        3306),
    MSSQL("Microsoft SQL Server",
        MsSqlBuilders::createMsSql,
        false,
        false,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.MSSQL_DRIVER,
        1433),
    MSSQL_2016("Microsoft SQL Server 2016 (or higher)",
        MsSqlBuilders::createMsSql2016,
        true,
        false,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.MSSQL_DRIVER,
        1433),
    /**
     * The Oracle and PostgreSQL variants are the only formats with explicit cascade drop.
     */
    ORACLE("Oracle Database",
        OracleBuilders::createOracle,
        false,
        true,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.ORACLE_DRIVER,
        1521),
    ORACLE_12C("Oracle Database 12c and 12.1c",
        OracleBuilders::createOracle12c,
        true,
        true,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.ORACLE_DRIVER,
        1521),
    ORACLE_12_2C_PLUS("Oracle Database 12.2c (or higher)",
        OracleBuilders::createOracle12cPlus,
        true,
        true,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.ORACLE_DRIVER,
        1521),
    POSTGRE("PostgreSQL",
        PostgresBuilders::createPostgres,
        false,
        true,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.POSTGRE_DRIVER,
        5432),
    POSTGRE_9_2("PostgreSQL 9.2 (or higher)",
        PostgresBuilders::createPostgres92,
        true,
        true,
        false,
        true,
        true,
        true,
        true,
        AuthSettings.POSTGRE_DRIVER,
        5432),
    /**
     * Sybase is the only format without migration to SQL, and like DB2 it has no SQL export, so it
     * is left out of both export lists.
     */
    SYBASE("Sybase",
        SybaseBuilders::createSybase,
        false,
        false,
        false,
        false,
        true,
        true,
        false,
        AuthSettings.SYBASE,
        5000),
    /**
     * DB2 alone uses implicit cascade drop, and it supports neither SQL import nor SQL export.
     */
    DB2("IBM DB2",
        Db2Builders::createDb2,
        false,
        false,
        true,
        true,
        true,
        false,
        false,
        AuthSettings.DB2_DRIVER,
        50000);

    private final String displayName;
    /**
     * A raw supplier; createConnectionBuilder casts whatever it returns to SqlConnectionBuilder.
     */
    private final Supplier sqlConnectionBuilderSupplier;
    private final boolean jsonTypeSupported;
    private final boolean cascadeDropTableExplicitlySupported;
    private final boolean cascadeDropTableImplicitlySupported;
    private final boolean migrationToSql;
    private final boolean migrationFromSql;
    private final boolean sqlImport;
    private final boolean sqlExport;
    /**
     * All versions of one product family share this value, so DriverFileManager keeps a single
     * driver folder per family.
     */
    private final AuthSettings driverInfo;
    private final int defaultPort;

    /**
     * The booleans are positional and all of one type, so swapping two arguments in a constant
     * still compiles but silently changes that format's capabilities.
     */
    SqlFormat(String displayName, Supplier sqlConnectionBuilderSupplier,
        boolean isJsonSupported, boolean isCascadeDropTableExplicitlySupported,
        boolean isCascadeDropTableImplicitlySupported, boolean migrationToSql, boolean migrationFromSql,
        boolean sqlImport, boolean sqlExport, AuthSettings driverInfo, int defaultPort) {
        this.displayName = displayName;
        this.sqlConnectionBuilderSupplier = sqlConnectionBuilderSupplier;
        this.jsonTypeSupported = isJsonSupported;
        this.cascadeDropTableExplicitlySupported = isCascadeDropTableExplicitlySupported;
        this.cascadeDropTableImplicitlySupported = isCascadeDropTableImplicitlySupported;
        this.migrationToSql = migrationToSql;
        this.migrationFromSql = migrationFromSql;
        this.sqlImport = sqlImport;
        this.sqlExport = sqlExport;
        this.driverInfo = driverInfo;
        this.defaultPort = defaultPort;
    }

    public SqlConnectionBuilder createConnectionBuilder() {
        // The supplier is called on every invocation, and createStatementBuilder goes through this
        // method too.
        return (SqlConnectionBuilder) sqlConnectionBuilderSupplier.get();
    }

    public SqlStatementBuilder createStatementBuilder() {
        return createConnectionBuilder().createStatementBuilder();
    }

    public boolean isJsonTypeSupported() {
        return jsonTypeSupported;
    }

    public boolean isCascadeDropTableExplicitlySupported() {
        return cascadeDropTableExplicitlySupported;
    }

    public boolean isCascadeDropTableImplicitlySupported() {
        return cascadeDropTableImplicitlySupported;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNameWithLicenseRestriction() {
        LicenseInfo licenseInfo = AppInfo.getLicenseInfo();

        // Oracle, DB2 and Sybase need Enterprise, while all other formats need Pro or Enterprise.
        // For example, with a Pro license ORACLE gets the Enterprise suffix while MSSQL keeps its
        // plain name. With an Enterprise license, every format shows its plain name.
        if (isDB2() || isOracle() || isSybase()) {
            if (!licenseInfo.isEnterprise()) {
                return displayName + " - Acme DataTool " + LicenseType.ENTERPRISE.displayString();
            }
        } else if (!licenseInfo.isEnterprise() && !licenseInfo.isPro()) {
            return displayName + " - Acme DataTool " + LicenseType.PRO.displayString();
        }

        return displayName;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public AuthSettings getDriverInfo() {
        return driverInfo;
    }

    public static List getJdbcSupportedFormats() {
        // Calls checkAvailable for each constant at every call, keeping declaration order, and
        // wraps the result as a read-only list.
        return Collections.unmodifiableList(Stream.of(SqlFormat.values())
            .filter(SqlFormat::checkDriverAvailable)
            .collect(Collectors.toList()));
    }

    public boolean checkDriverAvailable() {
        return driverInfo.checkAvailable();
    }

    public static SqlFormat fromString(String formatName) {
        // Matches the constant name, ignoring case, rather than the display name. "mssql_2016"
        // gives MSSQL_2016, while "MySQL Server", an unknown name or null all give MYSQL.
        for (SqlFormat format : SqlFormat.values()) {
            if (format.toString().equalsIgnoreCase(formatName)) {
                return format;
            }
        }
        return MYSQL; // worst case fallback
    }

    public Object visit(final ManualDbListener visitor) {
        // Covers all eleven constants; a constant added without its own case reaches the default
        // and throws IllegalArgumentException.
        switch (this) {
            case MYSQL:
                return visitor.visitMySql();
            case MYSQL_5_7:
                return visitor.visitMySql57();
            case MSSQL:
                return visitor.visitMsSql();
            case MSSQL_2016:
                return visitor.visitMsSql2016();
            case ORACLE:
                return visitor.visitOracle();
            case ORACLE_12C:
                return visitor.visitOracle12c();
            case ORACLE_12_2C_PLUS:
                return visitor.visitOracle12cPlus();
            case POSTGRE:
                return visitor.visitPostgres();
            case POSTGRE_9_2:
                return visitor.visitPostgres92();
            case SYBASE:
                return visitor.visitSybase();
            case DB2:
                return visitor.visitDb2();
            default:
                throw new IllegalArgumentException("Unhandled SQL format.");
        }
    }

    /**
     * The is* checks group the versions of one product family, and the license display logic
     * relies on isOracle, isDB2 and isSybase.
     */
    public boolean isOracle() {
        return this == ORACLE || this == ORACLE_12C || this == ORACLE_12_2C_PLUS;
    }

    public boolean isMySQL() {
        return this == MYSQL || this == MYSQL_5_7;
    }

    public boolean isMSSQL() {
        return this == MSSQL || this == MSSQL_2016;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }

    public boolean isPostgres() {
        return this == POSTGRE || this == POSTGRE_9_2;
    }

    public boolean isDB2() {
        return this == DB2;
    }

    public boolean supportsMigrationFromSql() {
        return migrationFromSql;
    }

    public boolean supportsMigrationToSql() {
        return migrationToSql;
    }

    public boolean supportsSqlExport() {
        return sqlExport;
    }

    public boolean supportsSqlImport() {
        return sqlImport;
    }

    /**
     * Yields the nine formats other than SYBASE and DB2.
     */
    public static List availableExportFormats() {
        return Arrays.stream(values())
            .filter(SqlFormat::supportsSqlExport)
            .collect(Collectors.toList());
    }

    /**
     * Yields ten formats, leaving out only SYBASE.
     */
    public static List availableMigrationExportFormats() {
        return Arrays.stream(values())
            .filter(SqlFormat::supportsMigrationToSql)
            .collect(Collectors.toList());
    }

    /**
     * Yields ten formats, leaving out only DB2.
     */
    public static Collection availableSqlImportFormats() {
        return Arrays.stream(values())
            .filter(SqlFormat::supportsSqlImport)
            .collect(Collectors.toList());
    }

    /**
     * Yields every constant, since migrationFromSql is true for all of them.
     */
    public static Collection availableMigrationImportFormats() {
        return Arrays.stream(values())
            .filter(SqlFormat::supportsMigrationFromSql)
            .collect(Collectors.toList());
    }
}
