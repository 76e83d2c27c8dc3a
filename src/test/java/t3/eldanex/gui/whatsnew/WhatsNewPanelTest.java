package t3.eldanex.gui.whatsnew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Help > What's New shows the changelog that the update service's changelog address serves.
 */
class WhatsNewPanelTest {

    private static final HttpServer server = serve("Version 1.2: faster exports\n");

    private static HttpServer serve(String changelog) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/changelog.html", exchange -> {
                byte[] body = changelog.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            s.start();
            System.setProperty("acme.changelog.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/changelog.html");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void showsTheChangelog() {
        Shell shell = new Shell(Display.getDefault());
        try {
            WhatsNewPanel panel = WhatsNewPanel.create(new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE));

            assertEquals("Version 1.2: faster exports\n", ((Text) panel.getChildren()[1]).getText());
        } finally {
            shell.dispose();
        }
    }
}
