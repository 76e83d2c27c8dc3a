package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.state.StateStore;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * A finished paste of collections reads its whole count in the Operations pane: one collection
 * copied reads 1/1. A cancelled copy keeps the count it reached. A database paste copies the
 * collections the server holds, and "Replace the existing database" replaces it, also where the
 * target's tree has not listed it. Collections of two databases pasted at once are each read from
 * their own database, and "New database" applied to all gives each clashing database a new one.
 */
class CopyCollectionsCountTest {

    private static final MongoServer SERVER = new MongoServer(new MemoryBackend());
    private static final MongoServer OTHER = new MongoServer(new MemoryBackend());
    private static TabOpener window;
    private static TreeItem connection;
    private static AppController controller;
    private static ConnectionNode other;

    @BeforeAll
    static void connect() throws Exception {
        int port = SERVER.bind().getPort();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            for (String big : List.of("big1", "big2", "big3")) {
                client.getDatabase("shop").getCollection(big).insertMany(
                        IntStream.range(0, 30_000).mapToObj(i -> new Document("item", i)).toList());
            }
            client.getDatabase("archive").getCollection("old").insertOne(new Document("item", "ink"));
            client.getDatabase("post").getCollection("read").insertOne(new Document("item", "card"));
            client.getDatabase("mail").getCollection("inbox").insertOne(new Document("item", "note"));
            client.getDatabase("news").getCollection("daily").insertOne(new Document("item", "paper"));
            client.getDatabase("desk").getCollection("pad").insertOne(new Document("item", "clip"));
            client.getDatabase("red").getCollection("apples").insertOne(new Document("item", "apple"));
            client.getDatabase("blue").getCollection("skies").insertOne(new Document("item", "sky"));
        }
        StateStore.init(Files.createTempDirectory("state").resolve("state"));
        window = TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey();
        info.setName("Copy 106");
        controller = new AppController(window);
        controller.connectInBackground(info, window.getConnectionHandler(), null, ConnectionOrigin.CONNECT);
        until(() -> window.getViewTree().getViewer().getTree().getItemCount() > 0);
        connection = window.getViewTree().getViewer().getTree().getItem(0);
        window.getViewTree().getViewer().setExpandedState(connection.getData(), true);
        until(() -> connection.getItemCount() > 1);
        DatabaseNode shop = database(connection, "shop");
        window.getViewTree().getViewer().setExpandedState(shop, true);
        until(() -> shop.findCollection("big3") != null);
        int otherPort = OTHER.bind().getPort();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + otherPort)) {
            client.getDatabase("mail").getCollection("junk").insertOne(new Document("item", "spam"));
        }
        MongoConnectionInfo otherInfo = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + otherPort).getKey();
        otherInfo.setName("Other 118");
        controller.connectInBackground(otherInfo, window.getConnectionHandler(), null, ConnectionOrigin.CONNECT);
        until(() -> window.getViewTree().getViewer().getTree().getItemCount() > 1);
        other = (ConnectionNode) window.getViewTree().getViewer().getTree().getItem(1).getData();
        until(() -> other.findDatabase("mail") != null);
    }

    @AfterAll
    static void stop() {
        SERVER.shutdownNow();
        OTHER.shutdownNow();
    }

    @Test
    void finishedCopyShowsItsWholeCount() throws Exception {
        ProgressTask copy = paste("orders");
        until(copy::isFinished);

        assertEquals("Copy Collections -  (1/1)", copy.getTitle());
    }

    @Test
    void cancelledOnlyCopyDoesNotFillTheCount() throws Exception {
        ProgressTask copy = paste("big1");
        window.getNavigator().getOperationsState().cancel(copy.getChildren().get(0));
        until(copy::isFinished);

        assertEquals("Copy Collections -  (0/1)", copy.getTitle());
    }

    @Test
    void cancelledCopyKeepsTheCountItReached() throws Exception {
        ProgressTask copy = paste("big2", "big3");
        window.getNavigator().getOperationsState().cancel(copy);
        until(() -> copy.getChildren().stream().allMatch(ProgressTask::isFinished));
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);

        assertEquals("Copy Collections -  (0/2)", copy.getTitle());
    }

    @Test
    void databasePasteCopiesACollectionMadeAfterTheTreeReadIt() throws Exception {
        DatabaseNode post = database(connection, "post");
        window.getViewTree().getViewer().setExpandedState(post, true);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + SERVER.getLocalAddress().getPort())) {
            client.getDatabase("post").getCollection("late").insertOne(new Document("item", "stamp"));
            // as the tree's paste of a database onto a database calls it
            window.copyCollections(post, database(connection, "archive"), LazyHolder.absent());
            List<String> names = new ArrayList<>();
            until(() -> { names.clear(); return client.getDatabase("archive").listCollectionNames().into(names).contains("late"); });

            assertTrue(names.contains("late"), names.toString());
        }
    }

    @Test
    void replacingADatabaseEndsWithTheSourceCopied() throws Exception {
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + OTHER.getLocalAddress().getPort())) {
            answerReplace();
            // as the tree's paste of a database onto a server calls it
            window.copyDatabases(other, new LinkedList<>(List.of(database(connection, "mail"))));
            List<String> names = new ArrayList<>();
            until(() -> { names.clear(); return client.getDatabase("mail").listCollectionNames().into(names).equals(List.of("inbox")); });

            assertEquals(List.of("inbox"), names);
        }
    }

    @Test
    void replacingADatabaseTheTreeHasNotListedEndsWithTheSourceCopied() throws Exception {
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + OTHER.getLocalAddress().getPort())) {
            client.getDatabase("news").getCollection("junk").insertOne(new Document("item", "spam"));
            answerReplace();
            // an error shown instead of the copy is closed, so that the test fails rather than waits
            Display.getDefault().timerExec(5000, () -> Arrays.stream(Display.getDefault().getShells())
                    .filter(s -> s.getText().equals("Process failed.")).forEach(Shell::close));
            // as the tree's paste of a database onto a server calls it
            window.copyDatabases(other, new LinkedList<>(List.of(database(connection, "news"))));
            List<String> names = new ArrayList<>();
            until(() -> { names.clear(); return client.getDatabase("news").listCollectionNames().into(names).equals(List.of("daily")); });

            assertEquals(List.of("daily"), names);
        }
    }

    @Test
    void collectionsOfTwoDatabasesAreEachReadFromTheirOwn() throws Exception {
        DatabaseNode post = database(connection, "post");
        window.getViewTree().getViewer().setExpandedState(post, true);
        until(() -> post.findCollection("read") != null);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + SERVER.getLocalAddress().getPort())) {
            window.startCopyCollections(List.of(database(connection, "shop").findCollection("orders"), post.findCollection("read")),
                    null, database(connection, "desk"));
            until(() -> client.getDatabase("desk").getCollection("read").countDocuments() > 0);

            assertEquals(1, client.getDatabase("desk").getCollection("read").countDocuments(new Document("item", "card")));
        }
    }

    @Test
    void newDatabaseForAllGivesEachClashingDatabaseItsOwn() throws Exception {
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + OTHER.getLocalAddress().getPort())) {
            client.getDatabase("red").getCollection("old").insertOne(new Document("item", "kept"));
            client.getDatabase("blue").getCollection("old").insertOne(new Document("item", "kept"));
            answerNewDatabaseForAll();
            // as the tree's paste of databases onto a server calls it
            window.copyDatabases(other, new LinkedList<>(List.of(database(connection, "red"), database(connection, "blue"))));
            List<String> names = new ArrayList<>();
            until(() -> { names.clear(); return client.getDatabase("Copy_of_blue").listCollectionNames().into(names).contains("skies"); });

            assertEquals(List.of("skies"), names);
            assertEquals(List.of("old"), client.getDatabase("blue").listCollectionNames().into(new ArrayList<>()));
        }
    }

    /** Answers the paste's copy mode dialog with its proposed new database, applied to all, and OK once it opens. */
    private static void answerNewDatabaseForAll() {
        Display display = Display.getDefault();
        display.timerExec(100, () -> {
            Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith("Paste Database")).findFirst().orElse(null);
            if (dialog == null) {
                answerNewDatabaseForAll();
                return;
            }
            buttons(dialog).stream().filter(b -> b.getText().startsWith("Apply to all")).forEach(b -> b.setSelection(true));
            buttons(dialog).stream().filter(b -> b.getText().equals("OK")).findFirst().get().notifyListeners(SWT.Selection, null);
        });
    }

    /** Answers the paste's copy mode dialog with "Replace the existing database" and OK once it opens. */
    private static void answerReplace() {
        Display display = Display.getDefault();
        display.timerExec(100, () -> {
            Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith("Paste Database")).findFirst().orElse(null);
            if (dialog == null) {
                answerReplace();
                return;
            }
            for (Button button : buttons(dialog)) {
                if ((button.getStyle() & SWT.RADIO) != 0) {
                    button.setSelection(button.getText().startsWith("Replace"));
                }
            }
            buttons(dialog).stream().filter(b -> b.getText().equals("OK")).findFirst().get().notifyListeners(SWT.Selection, null);
        });
    }

    private static List<Button> buttons(org.eclipse.swt.widgets.Composite parent) {
        List<Button> buttons = new ArrayList<>();
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (child instanceof Button button) {
                buttons.add(button);
            } else if (child instanceof org.eclipse.swt.widgets.Composite composite) {
                buttons.addAll(buttons(composite));
            }
        }
        return buttons;
    }

    /** The paste of the named collections of shop onto archive, behind the copy gate; returns its task. */
    private static ProgressTask paste(String... names) throws InterruptedException {
        DatabaseNode shop = database(connection, "shop");
        TaskManager operations = window.getNavigator().getOperationsState();
        int before = operations.getTasks().size();
        window.startCopyCollections(Arrays.stream(names).map(shop::findCollection).toList(), null, database(connection, "archive"));
        until(() -> operations.getTasks().size() > before);
        return operations.getTasks().get(before);
    }

    private static DatabaseNode database(TreeItem connection, String name) {
        for (TreeItem item : connection.getItems()) {
            if (item.getText().equals(name)) {
                return (DatabaseNode) item.getData();
            }
        }
        throw new AssertionError(name + " not in the tree");
    }

    /** Runs the display until the condition holds, for at most ten seconds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
