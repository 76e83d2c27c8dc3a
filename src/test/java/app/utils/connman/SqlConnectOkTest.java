package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import app.utils.uuid.AppSettings;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.dialect.SqlSession;

/**
 * OK in a connection manager of SQL connections hands on the session that its manager opened, and
 * the manager's server column names the connection's host and port (job 52).
 */
class SqlConnectOkTest {

    @Test
    void okOpensTheChosenSqlConnection() throws Exception {
        SqlConnectionItem item = new SqlConnectionItem();
        item.setName("maria");
        item.setDatabaseType(SqlFormat.MYSQL);
        item.setHost("127.0.0.1");
        item.setPort(3306);
        SqlSession session = new SqlSession(item, null, null, null);
        ConnectionManagerBase<SqlConnectionItem, SqlSession, Object> manager = new ConnectionManagerBase<>() {
            @Override
            public List getActions() {
                return List.of();
            }

            @Override
            Pair parseUri(String uri) {
                return null;
            }

            @Override
            public ListenableFuture<SqlSession> connectAsync(SqlConnectionItem connection, ConnectionOrigin origin, MessageLogger logger) {
                return Futures.immediateFuture(session);
            }
        };
        ConnectionManagerDialog panel = new ConnectionManagerDialog(null) {
            @Override
            protected ConnectionTreeView createTreeView(Composite parent) {
                return null;
            }

            @Override
            protected String getStateKey() {
                return "SqlConnectOkTest";
            }

            @Override
            protected ConnectionManagerBase getManager() {
                return manager;
            }

            @Override
            protected void saveState(Map map, AppSettings settings) {
            }

            @Override
            protected Map loadState(AppSettings settings) {
                return Map.of();
            }

            @Override
            public boolean close() {
                return true;
            }
        };

        panel.connect(item);
        for (int i = 0; i < 100 && panel.getConnection() == null; i++) {
            while (Display.getDefault().readAndDispatch()) {
            }
            Thread.sleep(20);
        }

        assertSame(session, panel.getConnection());
        assertEquals("127.0.0.1:3306", item.getServerSummary());
    }
}
