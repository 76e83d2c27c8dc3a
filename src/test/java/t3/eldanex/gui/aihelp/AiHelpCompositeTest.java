package t3.eldanex.gui.aihelp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.DragAndDropComposite;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.export.core.CollectionRef;
import t3.utils.state.StateStore;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * The AI helper's tutorial offers the Configure button that its text points to, and a collection
 * dropped on a new panel becomes its data source. Its settings dialog's Save hands the entered key
 * back without cancelling.
 */
class AiHelpCompositeTest {

    @Test
    void tutorialShowsConfigureButton() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            shell.setSize(500, 700);
            new AiHelpComposite(shell, SWT.NONE, x -> { }, () -> { }, "Question", null);
            shell.layout(true, true);

            Button configure = find(shell);
            assertTrue(configure.getSize().x > 20 && configure.getSize().y > 10, "Configure is " + configure.getSize());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void collectionDroppedOnANewPanelBecomesItsSource() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            // the connection open in the main window's tree, as a drag from that tree needs it
            if (TabOpener.getCurrent() == null) {
                StateStore.init(Files.createTempDirectory("state").resolve("state"));
                TabOpener.forShell(new Shell(Display.getDefault()));
            }
            new AppController(TabOpener.getCurrent());
            ConnectionNode node = ConnectionNode.of(connection);
            TabOpener.getCurrent().getMongoService().getNodes().add(node);
            TabOpener.getCurrent().getViewTree().refreshView(true);

            shell.setLayout(new FillLayout());
            AiHelpComposite panel = new AiHelpComposite(shell, SWT.NONE, x -> { }, () -> { }, "Question", null);
            DragAndDropComposite sources = findSources(panel);
            DropTarget target = (DropTarget) sources.getData(DND.DROP_TARGET_KEY);
            // the event that SWT hands a drop listener (its DNDEvent type is not public)
            Class<?> dndType = Class.forName("org.eclipse.swt.dnd.DNDEvent");
            Constructor<?> newDnd = dndType.getDeclaredConstructor();
            newDnd.setAccessible(true);
            Event dnd = (Event) newDnd.newInstance();
            dnd.widget = target;
            DropTargetEvent drop = DropTargetEvent.class.getConstructor(dndType).newInstance(dnd);
            drop.data = List.of(new CollectionNode("orders", new DatabaseNode("shop", node)));
            for (DropTargetListener listener : target.getDropListeners()) {
                listener.drop(drop);
            }

            assertEquals(List.of(new CollectionRef(connection.getUuid(), "shop", "orders")), panel.selectedCollections);
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void settingsSaveDoesNotCancel() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AiHelperSettingsDialog dialog = new AiHelperSettingsDialog(shell, new Credentials2());
            dialog.setBlockOnOpen(false);
            dialog.open();
            findText(dialog.getShell()).setText("sk-test");
            dialog.saveButton.notifyListeners(SWT.Selection, new Event());

            assertNotEquals(Window.CANCEL, dialog.getReturnCode());
            assertEquals("sk-test", dialog.getApiKey());
        } finally {
            shell.dispose();
        }
    }

    private static Text findText(Composite parent) {
        for (Control child : parent.getChildren()) {
            Text found = child instanceof Text text ? text : child instanceof Composite composite ? findText(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DragAndDropComposite findSources(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof DragAndDropComposite sources) {
                return sources;
            }
            DragAndDropComposite found = child instanceof Composite composite ? findSources(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Button find(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && "Configure".equals(button.getText())) {
                return button;
            }
            if (child instanceof Composite composite && find(composite) != null) {
                return find(composite);
            }
        }
        return null;
    }
}
