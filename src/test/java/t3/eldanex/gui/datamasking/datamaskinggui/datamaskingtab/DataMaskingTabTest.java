package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import app.utils.CollectionEntry;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.DragAndDropComposite;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.mongo.DocumentCodec;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The masking tab's connection boxes show the connection's name and address in full, its units
 * have check boxes that enable them, and units dragged in its table move around the unit they are
 * dropped on.
 */
class DataMaskingTabTest {

    @Test
    void connectionBoxShowsTheConnectionName() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            DataMaskingTab tab = DataMaskingTab.create(folder, null, connection, new ArrayList<>(List.of(Pair.create("shop", "items"))));
            tab.setSize(1200, 500);
            tab.layout(true, true);
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
            }
            Composite content = (Composite) tab.sourceComposite.getChildren()[0];
            assertEquals(connection.getInfo().getDisplayString(), ((Label) content.getChildren()[1]).getText());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    /** The rule dialog offers a number field only the masking types that change numbers: Shuffle is not among them. */
    @Test
    void numberFieldIsOfferedItsOwnMaskingTypes() {
        Shell shell = new Shell(Display.getDefault());
        try {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            DataMaskingTab tab = DataMaskingTab.create(folder, null, null, new ArrayList<>(List.of(Pair.create("shop", "people"))));
            DataMaskingModel unit = tab.maskingUnits.getUnits().get(0);
            unit.setTable(new TableNode(CollectionEntry.createColumns("people",
                    List.of(DocumentCodec.fromDocument(new Document("name", "Ann").append("age", 34))), true, true, true)));
            tab.unitsViewer.setSelection(new StructuredSelection(unit));
            List<String> offered = new ArrayList<>();
            Display.getDefault().asyncExec(() -> {
                Shell dialog = Display.getDefault().getActiveShell();
                MaskingTreeView view = find(dialog, MaskingTreeView.class);
                view.fieldViewer.setSelection(new StructuredSelection(unit.getTable().getColumns().stream().filter(c -> c.getName().equals("age")).findFirst().get()));
                offered.addAll(List.of(find(dialog, Combo.class).getItems()));
                dialog.close();
            });
            tab.editSelected();
            assertEquals(List.of("Set to null", "Random value"), offered);
        } finally {
            shell.dispose();
        }
    }

    /** A unit shows ticked while enabled; unticked in the units table it is disabled, so a run leaves it out (job 45). */
    @Test
    void untickedUnitIsDisabled() {
        Shell shell = new Shell(Display.getDefault());
        try {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            DataMaskingTab tab = DataMaskingTab.create(folder, null, null, new ArrayList<>(List.of(Pair.create("shop", "a"), Pair.create("shop", "b"))));
            TableItem item = tab.unitsViewer.getTable().getItem(0);
            assertTrue(item.getChecked());
            item.setChecked(false);
            Event untick = new Event();
            untick.detail = SWT.CHECK;
            untick.item = item;
            tab.unitsViewer.getTable().notifyListeners(SWT.Selection, untick);
            assertEquals(List.of(false, true), tab.maskingUnits.getUnits().stream().map(DataMaskingModel::isEnabled).toList());
        } finally {
            shell.dispose();
        }
    }

    /** The drop adapter's moves: after and before a unit, and a drop of a unit on itself, which leaves the order. */
    @Test
    void droppedUnitsMoveAroundTheTarget() {
        Shell shell = new Shell(Display.getDefault());
        try {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            DataMaskingTab tab = DataMaskingTab.create(folder, null, null, new ArrayList<>(List.of(
                    Pair.create("shop", "a"), Pair.create("shop", "b"), Pair.create("shop", "c"))));
            List<DataMaskingModel> units = tab.maskingUnits.getUnits();
            DataMaskingModel a = units.get(0), b = units.get(1), c = units.get(2);
            tab.maskingUnits.moveAfter(List.of(b), b);
            assertEquals(List.of(a, b, c), units);
            tab.maskingUnits.moveAfter(List.of(a), c);
            assertEquals(List.of(b, c, a), units);
            tab.maskingUnits.moveBefore(List.of(a, c), b);
            assertEquals(List.of(c, a, b), units);
        } finally {
            shell.dispose();
        }
    }

    private static <T> T find(Composite parent, Class<T> type) {
        for (Control c : parent.getChildren()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Composite child ? find(child, type) : null;
            if (found != null) return found;
        }
        return null;
    }
}
