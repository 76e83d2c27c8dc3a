package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A connect that runs on a worker thread (Compare/Sync, reschema) asks the manager for the window
 * its prompts belong to.
 */
class ParentShellTest {

    @Test
    void workerThreadGetsTheOpenWindow() throws Exception {
        ConnectionManagerBase<MongoConnectionInfo, Connection2, Object> manager = new ConnectionManagerBase<>() {
            @Override
            public List getActions() {
                return List.of();
            }

            @Override
            Pair parseUri(String uri) {
                return null;
            }
        };
        Display display = Display.getDefault();
        Shell window = new Shell(display);
        try {
            window.open();
            CompletableFuture<Shell> asked = CompletableFuture.supplyAsync(manager::getParentShell);
            while (!asked.isDone()) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(5);
                }
            }

            assertSame(window, asked.get());
        } finally {
            window.dispose();
        }
    }
}
