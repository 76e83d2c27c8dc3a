package t3.utils.sqlexport;

import java.util.Objects;

/**
 * One row of a database's SQL type mappings: a source type and the SQL type it is written as. Built-in
 * rows come with the database; custom rows are added by the user and can be removed.
 */
public class TypeMappingEntry {

    private String sourceType;
    private final boolean builtIn;
    private final TypeInfo typeInfo;

    public TypeMappingEntry(String sourceType, String defaultSqlType, boolean builtIn) {
        this.sourceType = sourceType;
        this.builtIn = builtIn;
        this.typeInfo = new TypeInfo(defaultSqlType);
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    /**
     * The SQL type of a row and the default it can be reset to.
     */
    public static class TypeInfo {

        private final String defaultSqlType;
        private String sqlType;

        TypeInfo(String defaultSqlType) {
            this.defaultSqlType = defaultSqlType;
            this.sqlType = defaultSqlType;
        }

        public String getSqlType() {
            return sqlType;
        }

        public void setSqlType(String sqlType) {
            this.sqlType = sqlType;
        }

        public boolean isModified() {
            return !Objects.equals(sqlType, defaultSqlType);
        }

        public void reset() {
            sqlType = defaultSqlType;
        }
    }
}
