package t3.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.veltavio.tosql.SqlColumnType;
import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlTypeVisitor;
import t3.veltavio.SqlFormat;

/**
 * Holds the SQL type mappings of every SQL format, which the SQL type dialog edits, and hands them out
 * for a target. With the metadata of a live target, a built-in type left at its default that the
 * server does not list falls back to the format's text type.
 */
public class SqlTypeMappings {

    private static final String[] SOURCE_TYPES = {
        "String", "Int32", "Int64", "Double", "Decimal128", "Boolean", "Date", "Timestamp", "Binary", "ObjectId"
    };

    /** The column kind of each entry of SOURCE_TYPES, in the same order; an ObjectId is kept as sortable bytes. */
    private static final SqlType[] KINDS = {
        SqlType.STRING, SqlType.INTEGER, SqlType.LONG, SqlType.DOUBLE, SqlType.DECIMAL_STRING, SqlType.BOOLEAN, SqlType.DATE,
        SqlType.TIMESTAMP, SqlType.BINARY, SqlType.TIMESTAMP
    };

    private static final Map<SqlFormat, DatabaseTypeMappings> MAPPINGS = new EnumMap<>(SqlFormat.class);

    static {
        for (SqlFormat format : SqlFormat.values()) {
            String[] sqlTypes = defaultTypes(format);
            DatabaseTypeMappings mappings = new DatabaseTypeMappings();
            for (int i = 0; i < SOURCE_TYPES.length; i++) {
                mappings.addEntry(new TypeMappingEntry(SOURCE_TYPES[i], sqlTypes[i], true));
            }
            MAPPINGS.put(format, mappings);
        }
    }

    /** The mappings of every SQL format, edited in place by the SQL type dialog. */
    public static Map<SqlFormat, DatabaseTypeMappings> getMappings() {
        return MAPPINGS;
    }

    public static DatabaseTypeMappings forFormat(SqlFormat format, DatabaseMetaData metaData) {
        Set<String> serverTypes = serverTypes(metaData);
        List<TypeMappingEntry> entries = MAPPINGS.get(format).getEntries();
        DatabaseTypeMappings mappings = new DatabaseTypeMappings();
        for (TypeMappingEntry entry : entries) {
            String sqlType = entry.getTypeInfo().getSqlType();
            if (entry.isBuiltIn() && !entry.getTypeInfo().isModified() && !serverTypes.isEmpty()
                && !serverTypes.contains(baseName(sqlType))) {
                sqlType = entries.get(0).getTypeInfo().getSqlType();
            }
            mappings.addEntry(new TypeMappingEntry(entry.getSourceType(), sqlType, entry.isBuiltIn()));
        }
        return mappings;
    }

    /** The column kind of a source type; a type with no built-in row is text. */
    public static SqlType kindOf(String sourceType) {
        int index = Arrays.asList(SOURCE_TYPES).indexOf(sourceType);
        return index < 0 ? SqlType.STRING : KINDS[index];
    }

    /**
     * One SQL type per entry of SOURCE_TYPES, in the same order. A Decimal128 is converted to its JSON
     * text, so where the format has no JSON type it takes the text type.
     */
    private static String[] defaultTypes(SqlFormat format) {
        switch (format) {
        case MSSQL:
        case MSSQL_2016:
            return new String[] { "NVARCHAR(MAX)", "INT", "BIGINT", "FLOAT", "NVARCHAR(MAX)", "BIT", "DATETIME2",
                "VARBINARY(12)", "VARBINARY(MAX)", "BINARY(12)" };
        case ORACLE:
        case ORACLE_12C:
        case ORACLE_12_2C_PLUS:
            return new String[] { "CLOB", "NUMBER(10)", "NUMBER(19)", "BINARY_DOUBLE", "CLOB", "NUMBER(1)",
                "TIMESTAMP(3)", "RAW(12)", "BLOB", "RAW(12)" };
        case POSTGRE:
        case POSTGRE_9_2:
            return new String[] { "TEXT", "INT4", "INT8", "FLOAT8", "TEXT", "BOOL", "TIMESTAMP(3)", "BYTEA",
                "BYTEA", "BYTEA" };
        case SYBASE:
            return new String[] { "TEXT", "INT", "BIGINT", "FLOAT", "TEXT", "BIT", "DATETIME",
                "VARBINARY(12)", "IMAGE", "BINARY(12)" };
        case DB2:
            return new String[] { "CLOB", "INTEGER", "BIGINT", "DOUBLE", "CLOB", "SMALLINT", "TIMESTAMP(3)",
                "VARCHAR(12) FOR BIT DATA", "BLOB", "CHAR(12) FOR BIT DATA" };
        default:
            return Arrays.stream(KINDS).map(kind -> ((SqlColumnType) kind.accept(new SqlTypeVisitor(kind, format))).getSqlName())
                .toArray(String[]::new);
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
