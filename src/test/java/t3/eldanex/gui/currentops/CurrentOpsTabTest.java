package t3.eldanex.gui.currentops;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Current operations opened on a collection ask the server for the operations on that collection
 * and list them.
 */
class CurrentOpsTabTest {

    @Test
    void collectionOperationsAreListed() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend() {
            @Override
            public Document handleCommand(Channel channel, String database, String command, Document query) {
                if (!command.equals("currentOp")) return super.handleCommand(channel, database, command, query);
                Document op = new Document("opid", 7).append("op", "query").append("ns", query.get("ns"));
                return new Document("inprog", List.of(op)).append("ok", 1.0);
            }
        });
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            CurrentOpsTab tab = CurrentOpsTab.create(folder, null, connection, "shop", "orders");
            Table table = (Table) tab.getChildren()[2];
            tab.refresh();
            long end = System.currentTimeMillis() + 5000;
            while (table.getItemCount() == 0 && System.currentTimeMillis() < end) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
            }
            assertEquals("shop.orders", table.getItem(0).getText(2));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }
}
