package t3.eldanex.gui.sqlmapping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.veltavio.tosql.BsonValueConverter;
import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import t3.tasks.ui.ImportType;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.json.JsonFormatter;
import t3.utils.sqlexport.DatabaseTypeMappings;
import t3.utils.sqlexport.SqlExportJob;
import t3.utils.sqlexport.SqlExportTask;
import t3.utils.sqlexport.SqlTypeMappings;
import t3.utils.sqlexport.mongomappings.MappingNode;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.veltavio.SqlExpression;
import t3.veltavio.SqlFormat;
import t3.veltavio.dialect.SqlSession;
import t3.veltavio.statement.SqlStatementBuilder;
import t3.veltavio.tosql.SqlStatement;

/**
 * A tab in which MongoDB collections are mapped to SQL tables. It holds the MongoDB source connection
 * and the session of the target SQL server that its migration panels use, saves their tasks, and runs
 * their exports: each mapping becomes one table, written to the target server or to a SQL file.
 */
public abstract class SqlMappingTab extends Composite implements SqlExportController {

    private static final int BATCH_SIZE = 500;

    protected final Connection2 connection;
    private final Map<SqlExportTask, TaskEntry> savedTasks = new HashMap<>();
    private SqlSession sqlSession;

    protected SqlMappingTab(Composite parent, int style, Connection2 connection) {
        super(parent, style);
        this.connection = connection;
        addDisposeListener(e -> setSqlSession(null));
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public SqlSession getSqlSession() {
        return sqlSession == null || sqlSession.isClosed() ? null : sqlSession;
    }

    /** Takes the session of a newly connected target server, closing the one before. */
    protected void setSqlSession(SqlSession session) {
        if (sqlSession != null && sqlSession != session) {
            try {
                sqlSession.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close the SQL session");
            }
        }
        sqlSession = session;
    }

    /** Stores the task's settings in the saved tasks, in place of what this tab saved before. */
    @Override
    public void saveTask(SqlExportTask task) {
        TaskEntry entry = savedTasks.computeIfAbsent(task, t -> new TaskEntry(
            "Migration To SQL: " + t.getSourceDatabase() + "." + t.getSourceCollection(), ImportType.MIGRATION_TO_SQL, null));
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("sourceConnectionId", connection == null ? null : String.valueOf(connection.getUuid()));
        settings.put("sourceDatabase", task.getSourceDatabase());
        settings.put("sourceCollection", task.getSourceCollection());
        settings.put("exportToServer", task.getOptions().isExportToServer());
        settings.put("targetConnectionId", task.getOptions().getTargetConnectionId());
        settings.put("targetDatabase", task.getTargetDatabase());
        settings.put("targetDirectory", task.getOptions().getTargetDirectory());
        settings.put("targetFilePath", task.getTargetFilePath());
        settings.put("sqlFormat", task.getOptions().getSqlFormat().name());
        entry.setSettings(settings);
        TaskStore.getInstance().put(entry);
    }

    /**
     * Checks that the task has a mapping and a target, then writes the mapping's table in the
     * background; the callback hears how it ended.
     */
    @Override
    public SqlExportJob startExport(SqlExportTask task, ExportCallback callback) {
        boolean toServer = task.getOptions().isExportToServer();
        SqlSession session = getSqlSession();
        String problem = null;
        if (connection == null || task.getMapping() == null) {
            problem = "There is no mapping of a MongoDB collection to export.";
        } else if (toServer && (session == null || StringUtils.isBlank(task.getTargetDatabase()))) {
            problem = "Connect a target SQL server on the overview and select a target database first.";
        } else if (!toServer && StringUtils.isBlank(task.getTargetFilePath())) {
            problem = "Choose a target file first.";
        }
        if (problem != null) {
            Dialogs.showError(getShell(), "Migration To SQL", problem);
            return null;
        }
        SqlExportJob job = new SqlExportJob(new SqlRecordSession());
        new BackgroundTask(() -> {
            SqlRecordSession.Log log = job.getSession().getLog();
            try {
                runExport(task, toServer ? session : null, job);
                callback.exportDone();
            } catch (Exception e) {
                Logger.error(e, "Migration to SQL failed");
                synchronized (log) {
                    log.error(e.getMessage());
                }
                callback.exportFailed();
            }
        }, "Migration To SQL: Export").start();
        return job;
    }

    private void runExport(SqlExportTask task, SqlSession session, SqlExportJob job) throws Exception {
        SqlRecordSession.Log log = job.getSession().getLog();
        SqlFormat format = session != null ? session.getConnectionItem().getDatabaseType() : task.getOptions().getSqlFormat();
        MongoCollection<Document> source = connection.getDatabase(task.getSourceDatabase()).getCollection(task.getSourceCollection());
        MappingNode root = task.getMapping().getRootNode();

        Map<String, String> columnTypes = findColumnTypes(source, root);
        // Asked at each run, so that the types edited in the SQL type dialog since the panel's activation count.
        DatabaseTypeMappings typeMappings = SqlTypeMappings.forFormat(format, session == null ? null : session.getMetaData());
        SqlStatementBuilder builder = new SqlStatementBuilder(format);
        String table = builder.quote(root.getName());
        List<String> columns = new ArrayList<>(columnTypes.keySet());
        String create = "CREATE TABLE " + table + " ("
            + columns.stream().map(c -> builder.quote(c) + " " + typeMappings.getSqlType(columnTypes.get(c)))
                .collect(Collectors.joining(", ")) + ")";
        String insert = "INSERT INTO " + table + " (" + columns.stream().map(builder::quote).collect(Collectors.joining(", "))
            + ") VALUES (";
        List<SqlExpression> revert = Collections.singletonList(new SqlStatement("DROP TABLE " + table));

        synchronized (log) {
            log.info("Exporting " + task.getSourceDatabase() + "." + task.getSourceCollection() + " to table " + table);
        }
        if (session != null) {
            session.useDatabase(task.getTargetDatabase());
            session.execute(() -> create);
            // From here on the table exists, so a failure further down can still be reverted.
            job.getRevertStatements().set(revert);
            Connection jdbc = session.getConnection();
            String sql = insert + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
            try (PreparedStatement statement = jdbc.prepareStatement(sql); MongoCursor<Document> cursor = source.find().iterator()) {
                int pending = 0;
                while (cursor.hasNext()) {
                    Document document = cursor.next();
                    for (int i = 0; i < columns.size(); i++) {
                        statement.setObject(i + 1, convert(document.get(columns.get(i)), columnTypes.get(columns.get(i))));
                    }
                    statement.addBatch();
                    job.getProgress().incrementAndGet();
                    if (++pending == BATCH_SIZE) {
                        statement.executeBatch();
                        pending = 0;
                    }
                }
                if (pending > 0) {
                    statement.executeBatch();
                }
            }
        } else {
            // A file chosen with Browse has its whole path; only a bare name lies in the folder.
            File file = new File(task.getTargetFilePath()).isAbsolute() ? new File(task.getTargetFilePath())
                : new File(task.getOptions().getTargetDirectory(), task.getTargetFilePath());
            try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
                    MongoCursor<Document> cursor = source.find().iterator()) {
                out.println(create + ";");
                while (cursor.hasNext()) {
                    Document document = cursor.next();
                    List<String> values = new ArrayList<>();
                    for (String column : columns) {
                        values.add(toLiteral(convert(document.get(column), columnTypes.get(column)), format));
                    }
                    out.println(insert + String.join(", ", values) + ");");
                    job.getProgress().incrementAndGet();
                }
                if (out.checkError()) {
                    throw new IllegalStateException("Could not write to " + file.getAbsolutePath());
                }
            }
            job.getRevertStatements().set(revert);
        }
        synchronized (log) {
            log.info(job.getProgress().get() + " documents exported.");
        }
    }

    /**
     * The columns of the table with the source type of each: the included fields below the mapping's
     * root, or every top-level field of the collection when the root has none. A field holding values
     * of several types is written as text.
     */
    private static Map<String, String> findColumnTypes(MongoCollection<Document> source, MappingNode root) {
        JsonFormatter formatter = new JsonFormatter();
        Map<String, String> types = new LinkedHashMap<>();
        List<String> mapped = root.getChildren().stream().filter(MappingNode::isIncluded).map(MappingNode::getName)
            .collect(Collectors.toList());
        mapped.forEach(name -> types.put(name, null));
        try (MongoCursor<Document> cursor = source.find().iterator()) {
            while (cursor.hasNext()) {
                for (Map.Entry<String, Object> field : cursor.next().entrySet()) {
                    if ((!mapped.isEmpty() && !types.containsKey(field.getKey())) || field.getValue() == null) {
                        continue;
                    }
                    String type = formatter.typeOf(field.getValue()).getDescription();
                    String known = types.get(field.getKey());
                    types.put(field.getKey(), known == null || known.equals(type) ? type : "String");
                }
            }
        }
        types.replaceAll((name, type) -> type == null ? "String" : type);
        return types;
    }

    /**
     * The value in the form that the converter gives for its column's kind; a date as its date and time
     * in UTC, as the JDBC drivers take no java.util.Date for a timestamp column.
     */
    private static Object convert(Object value, String sourceType) {
        Object converted = value == null ? null : SqlTypeMappings.kindOf(sourceType).accept(new BsonValueConverter(value));
        return converted instanceof Date ? LocalDateTime.ofInstant(((Date) converted).toInstant(), ZoneOffset.UTC) : converted;
    }

    /** A value written into a SQL file, in the notation of the file's SQL format. */
    private static String toLiteral(Object value, SqlFormat format) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Number) {
            return value.toString();
        } else if (value instanceof Boolean) {
            return format.isPostgres() ? value.toString().toUpperCase() : ((Boolean) value ? "1" : "0");
        } else if (value instanceof LocalDateTime) {
            return "'" + DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").format((LocalDateTime) value) + "'";
        } else if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02x", b));
            }
            return format.isPostgres() ? "'\\x" + hex + "'" : format.isMSSQL() || format.isSybase() ? "0x" + hex : "X'" + hex + "'";
        }
        String text = value.toString().replace("'", "''");
        return "'" + (format.isMySQL() ? text.replace("\\", "\\\\") : text) + "'";
    }
}
