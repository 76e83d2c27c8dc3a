package t3.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.veltavio.SqlFormat;

/**
 * Builds the built-in SQL type mappings of a SQL format. With the metadata of a live target, a
 * default type that the server does not list falls back to the format's text type.
 */
public class SqlTypeMappings {

    private static final String[] SOURCE_TYPES = {
        "String", "Int32", "Int64", "Double", "Decimal128", "Boolean", "Date", "Timestamp", "Binary", "ObjectId"
    };

    public static DatabaseTypeMappings forFormat(SqlFormat format, DatabaseMetaData metaData) {
        String[] sqlTypes = defaultTypes(format);
        Set<String> serverTypes = serverTypes(metaData);
        DatabaseTypeMappings mappings = new DatabaseTypeMappings();
        for (int i = 0; i < SOURCE_TYPES.length; i++) {
            String sqlType = sqlTypes[i];
            if (!serverTypes.isEmpty() && !serverTypes.contains(baseName(sqlType))) {
                sqlType = sqlTypes[0];
            }
            mappings.addEntry(new TypeMappingEntry(SOURCE_TYPES[i], sqlType, true));
        }
        return mappings;
    }

    /** One SQL type per entry of SOURCE_TYPES, in the same order. */
    private static String[] defaultTypes(SqlFormat format) {
        switch (format) {
        case MSSQL:
        case MSSQL_2016:
            return new String[] { "NVARCHAR(MAX)", "INT", "BIGINT", "FLOAT", "DECIMAL(38,10)", "BIT", "DATETIME2",
                "VARBINARY(12)", "VARBINARY(MAX)", "BINARY(12)" };
        case ORACLE:
        case ORACLE_12C:
        case ORACLE_12_2C_PLUS:
            return new String[] { "CLOB", "NUMBER(10)", "NUMBER(19)", "BINARY_DOUBLE", "NUMBER", "NUMBER(1)",
                "TIMESTAMP(3)", "RAW(12)", "BLOB", "RAW(12)" };
        case POSTGRE:
        case POSTGRE_9_2:
            return new String[] { "TEXT", "INT4", "INT8", "FLOAT8", "NUMERIC", "BOOL", "TIMESTAMP(3)", "BYTEA",
                "BYTEA", "BYTEA" };
        case SYBASE:
            return new String[] { "TEXT", "INT", "BIGINT", "FLOAT", "DECIMAL(38,10)", "BIT", "DATETIME",
                "VARBINARY(12)", "IMAGE", "BINARY(12)" };
        case DB2:
            return new String[] { "CLOB", "INTEGER", "BIGINT", "DOUBLE", "DECFLOAT", "SMALLINT", "TIMESTAMP(3)",
                "VARCHAR(12) FOR BIT DATA", "BLOB", "CHAR(12) FOR BIT DATA" };
        default:
            return new String[] { "LONGTEXT", "INTEGER", "BIGINT", "DOUBLE", "DECIMAL(65,30)", "BIT",
                format.isJsonTypeSupported() ? "DATETIME(3)" : "DATETIME", "VARBINARY(12)", "LONGBLOB",
                "VARBINARY(12)" };
        }
    }

    private static Set<String> serverTypes(DatabaseMetaData metaData) {
        Set<String> names = new HashSet<>();
        if (metaData == null) {
            return names;
        }
        try (ResultSet rs = metaData.getTypeInfo()) {
            while (rs.next()) {
                names.add(rs.getString("TYPE_NAME").toUpperCase(Locale.ROOT));
            }
        } catch (SQLException e) {
            Logger.warn(e, "Could not read the SQL types of the target server.");
        }
        return names;
    }

    /** The type name without its size, e.g. "DECIMAL" for "DECIMAL(38,10)". */
    private static String baseName(String sqlType) {
        int paren = sqlType.indexOf('(');
        return (paren < 0 ? sqlType : sqlType.substring(0, paren)).trim().toUpperCase(Locale.ROOT);
    }
}
