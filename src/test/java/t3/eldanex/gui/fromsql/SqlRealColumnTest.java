package t3.eldanex.gui.fromsql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.importexport.source.SqlTableSource;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.connection.SqlConnectionSourceAdapter;
import t3.veltavio.dialect.SqlSession;
import t3.veltavio.statement.SqlStatementBuilder;

/**
 * A REAL column, which the PostgreSQL driver reads as a Float, arrives as the value the database
 * shows (0.45, not 0.44999998807907104), in an SQL import and in a migration from SQL.
 */
class SqlRealColumnTest {

    @Test
    void importReadsARealAsTheDatabaseShowsIt() throws Exception {
        SqlConnectionSourceAdapter adapter = new SqlConnectionSourceAdapter(new SqlConnectionItem()) {
            @Override
            public SqlSession openSession() {
                return session();
            }
        };
        SqlTableSource source = new SqlTableSource(adapter, null, "public", "measures", null, null, -1);
        source.open();
        try {
            assertEquals(0.45, source.records().next().getChild("r").getValue());
        } finally {
            source.close();
        }
    }

    @Test
    void migrationCopiesARealAsTheDatabaseShowsIt() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 target = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            FocusableControl pane = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            MigrationFromSqlTab tab = MigrationFromSqlTab.create(pane, new ComboField(pane, SWT.NONE, 0), target.getUuid(), "shop");
            // what a run does for each checked table
            Method copyTable = MigrationFromSqlTab.class.getDeclaredMethod("copyTable", SqlSession.class, String.class, Connection2.class);
            copyTable.setAccessible(true);
            copyTable.invoke(tab, session(), "public.measures", target);
            assertEquals(0.45, target.getDatabase("shop").getCollection("measures").find().first().get("r"));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    /** A session whose every query gives one row with the REAL column r holding 0.45 as the driver reads it. */
    private static SqlSession session() {
        Iterator<?>[] rows = new Iterator<?>[1];
        ResultSetMetaData meta = proxy(ResultSetMetaData.class, (name, args) -> name.equals("getColumnCount") ? 1 : "r");
        ResultSet resultSet = proxy(ResultSet.class, (name, args) -> switch (name) {
            case "next" -> rows[0].hasNext() && rows[0].next() != null;
            case "getObject" -> 0.45f;
            case "getMetaData" -> meta;
            default -> null;
        });
        Statement statement = proxy(Statement.class, (name, args) -> {
            rows[0] = List.of(1).iterator();
            return name.equals("executeQuery") ? resultSet : null;
        });
        Connection connection = proxy(Connection.class, (name, args) -> name.equals("createStatement") ? statement : null);
        SqlConnectionItem item = new SqlConnectionItem();
        return new SqlSession(item, connection, () -> new SqlStatementBuilder(item.getDatabaseType()), null);
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            Object result = answer.answer(method.getName(), args);
            return result != null || !method.getReturnType().isPrimitive() || method.getReturnType() == void.class ? result
                    : method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
        }));
    }
}
