package t3.utils.export.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import app.utils.uuid.AppSettings;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.mongotools.ClientFactory;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.prompt.ConnectionPrompt;
import t3.utils.state.ArgumentMap;
import t3.utils.tools.HistoryRetention;
import t3.utils.tools.RestoreToolProvider;
import t3.utils.tools.ToolSource;
import t3.utils.widgets.tabs.ContentTabItem;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * A chosen restore target shows its name in the restore tab's connection box, and the restore
 * options follow what the configured mongorestore accepts (job 51).
 */
class RestoreTargetTest {

    @Test
    void chosenTargetIsNamedAndItsToolSetsTheOptions() throws Exception {
        // A mongorestore whose --help names --drop alone.
        Path tool = Files.createTempFile("mongorestore", ".sh");
        Files.writeString(tool, "#!/bin/sh\necho '  --drop'\n");
        tool.toFile().setExecutable(true);
        AppSettings.getInstance().setToolExecutablePath(new HistoryRetention("mongorestore", ToolSource.USER_SPECIFIED, tool.toString()), true);
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            AbstractRestoreTab tab = (AbstractRestoreTab) new BsonArchiveImportTab().createTabPage(new ArgumentMap("parent", folder,
                    "connection", null, "tabItem", new ContentTabItem(folder.getEditor().createItem(folder, false))));
            tab.setSize(1200, 500);
            tab.setTargetConnection(connection);
            tab.layout(true, true);
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
            }
            Composite content = (Composite) tab.targetSelector.getChildren()[0];
            assertEquals(connection.getInfo().getDisplayString(), ((Label) content.getChildren()[1]).getText());
            tab.refreshOptionStates();
            assertTrue(tab.primaryOptions.get("--drop").isAvailable());
            assertFalse(tab.primaryOptions.get("--keepIndexVersion").isAvailable());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    /** The gzip box follows what the chosen archive holds, whatever its name: the program names every archive .agz. */
    @Test
    void gzipBoxFollowsTheArchiveContent() throws Exception {
        Path plain = Files.createTempFile("plain", ".agz");
        Files.write(plain, new byte[] { 0x6d, (byte) 0xe2, (byte) 0x99, (byte) 0x81 });
        Path gzip = Files.createTempFile("gzip", ".agz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gzip))) {
            out.write(plain.toString().getBytes());
        }
        Shell shell = new Shell(Display.getDefault());
        try {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            assertFalse(restored(folder, plain).checkbox.getSelection());
            assertTrue(restored(folder, gzip).checkbox.getSelection());
        } finally {
            shell.dispose();
        }
    }

    /** A connection that names its own mongodump and mongorestore has them asked and run, not the global ones. */
    @Test
    void connectionsOwnToolsAreTheOnesRun() throws Exception {
        Path global = Files.createTempFile("global", ".sh");
        Files.writeString(global, "#!/bin/sh\necho '  --archive'\n");
        Path own = Files.createTempFile("own", ".sh");
        Files.writeString(own, "#!/bin/sh\necho '  --gzip'\n");
        global.toFile().setExecutable(true);
        own.toFile().setExecutable(true);
        AppSettings settings = AppSettings.getInstance();
        settings.setToolExecutablePath(new HistoryRetention("mongodump", ToolSource.USER_SPECIFIED, global.toString()), true);
        settings.setToolExecutablePath(new HistoryRetention("mongorestore", ToolSource.USER_SPECIFIED, global.toString()), true);
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27017").getKey();
        info.setUseGlobalConnectionOptions(false);
        info.setDumpTool(new HistoryRetention("mongodump", ToolSource.USER_SPECIFIED, own.toString()));
        info.setRestoreTool(new HistoryRetention("mongorestore", ToolSource.USER_SPECIFIED, own.toString()));

        assertTrue(new ConnectionPrompt(settings).requestSession(null, info).get().supportsOption("--gzip"));
        assertEquals(own.toString(), ClientFactory.create(info, settings).connect(null).buildCommand().get(0));
        assertEquals(own.toString(), new RestoreToolProvider(settings).forConnection(null, info).get().createRestore(info).buildCommand().get(0));
    }

    private static ArchiveSourcePage restored(FocusableControl folder, Path archive) {
        return new BsonArchiveImportTab(new HashMap<>(Map.of("archive", archive.toString()))).createPage(new ArgumentMap("parent", folder,
                "connection", null, "tabItem", new ContentTabItem(folder.getEditor().createItem(folder, false))));
    }
}
