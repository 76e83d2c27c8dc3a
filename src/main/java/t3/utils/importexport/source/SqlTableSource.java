package t3.utils.importexport.source;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.veltavio.NamespaceUtils;
import t3.veltavio.connection.SqlConnectionSourceAdapter;
import t3.veltavio.dialect.SqlSession;
import t3.veltavio.statement.NodeContentProvider;

/**
 * The rows of an SQL table (its chosen columns, those that the filter keeps) read as documents
 * whose fields are the columns, for an import into MongoDB.
 */
public class SqlTableSource extends CollectionSource {

    private final SqlConnectionSourceAdapter adapter;
    private final String catalog;
    private final String schema;
    private final String table;
    private final List<String> columns;
    private final String filter;
    private final int limit;
    private SqlSession session;
    private Statement statement;
    private ResultSet rows;

    /**
     * @param columns the columns read, all of them where null or empty
     * @param filter  an SQL condition that the rows read meet, none where null or empty
     * @param limit   the most rows read, or -1 for all of them
     */
    public SqlTableSource(SqlConnectionSourceAdapter adapter, String catalog, String schema, String table,
            List<String> columns, String filter, int limit) {
        this.adapter = adapter;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.columns = columns;
        this.filter = filter;
        this.limit = limit;
    }

    @Override
    public void open() throws Exception {
        session = adapter.openSession();
        if (catalog != null && !catalog.isEmpty()) {
            session.useDatabase(catalog);
        }
        NodeContentProvider builder = session.createStatementBuilder();
        String names = columns == null || columns.isEmpty() ? "*"
                : columns.stream().map(builder::quote).collect(Collectors.joining(", "));
        String from = schema == null || schema.isEmpty() ? builder.quote(table)
                : builder.quote(schema) + "." + builder.quote(table);
        String sql = "SELECT " + names + " FROM " + from
                + (filter == null || filter.isBlank() ? "" : " WHERE " + filter);
        statement = session.getConnection().createStatement();
        if (limit > 0) {
            statement.setMaxRows(limit);
        }
        Logger.debug("SQL import reads: {}", sql);
        rows = statement.executeQuery(sql);
    }

    @Override
    public Iterator<Collection2> records() {
        return new Iterator<Collection2>() {
            private Boolean ahead;

            @Override
            public boolean hasNext() {
                if (ahead == null) {
                    try {
                        ahead = rows.next();
                    } catch (SQLException e) {
                        throw new IllegalStateException("Reading " + getDisplayString() + " failed", e);
                    }
                }
                return ahead;
            }

            @Override
            public Collection2 next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                ahead = null;
                try {
                    return DocumentCodec.fromDocument(toDocument(rows));
                } catch (SQLException e) {
                    throw new IllegalStateException("Reading " + getDisplayString() + " failed", e);
                }
            }
        };
    }

    private static Document toDocument(ResultSet row) throws SQLException {
        ResultSetMetaData meta = row.getMetaData();
        Document document = new Document();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            document.append(meta.getColumnLabel(i), toValue(row.getObject(i)));
        }
        return document;
    }

    /** The column value as a value that a document holds. */
    private static Object toValue(Object value) throws SQLException {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer
                || value instanceof Long || value instanceof Double || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Short || value instanceof Byte) return ((Number) value).intValue();
        if (value instanceof Float) return Double.valueOf(value.toString());
        if (value instanceof BigDecimal) return new Decimal128((BigDecimal) value);
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof java.time.LocalDate) {
            return new Date(java.sql.Date.valueOf((java.time.LocalDate) value).getTime());
        }
        if (value instanceof java.time.LocalDateTime) {
            return new Date(java.sql.Timestamp.valueOf((java.time.LocalDateTime) value).getTime());
        }
        if (value instanceof java.time.OffsetDateTime) {
            return Date.from(((java.time.OffsetDateTime) value).toInstant());
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        return value.toString();
    }

    @Override
    public void close() {
        try {
            if (rows != null) rows.close();
            if (statement != null) statement.close();
        } catch (SQLException e) {
            Logger.warn(e, "Could not close the reading of {}", getDisplayString());
        }
        if (session != null) {
            try {
                session.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close the SQL session");
            }
        }
        rows = null;
        statement = null;
        session = null;
    }

    @Override
    public String getDisplayString() {
        return NamespaceUtils.join(catalog, schema, table);
    }
}
