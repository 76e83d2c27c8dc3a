package t3.eldanex.gui.tour;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The feature tour of the SQL query tab: a small window beside the main window's parts that
 * explains them one step after the other.
 */
public final class ResultsPanelRegistry {

    private static ResultsPanelRegistry instance;

    private final Shell owner;
    private final Map<Integer, Runnable> steps = new TreeMap<>();
    private final Map<Integer, Control> anchors = new TreeMap<>();
    private Shell popup;
    private Label text;
    private Button next;
    private int current = -1;

    private ResultsPanelRegistry(Shell owner) {
        this.owner = owner;
    }

    /** Starts a new tour on the given shell, closing any tour still open. */
    public static void init(Shell shell) {
        if (instance != null) {
            instance.close();
        }
        instance = new ResultsPanelRegistry(shell);
    }

    public static ResultsPanelRegistry getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ResultsPanelRegistry.init has not been called");
        }
        return instance;
    }

    /** Registers a step: what it shows, and the control it is placed beside (null for the centre). */
    public void addStep(int index, Runnable action, Control anchor) {
        steps.put(index, action);
        anchors.put(index, anchor);
    }

    public void showIntro() {
        show(0, "Welcome to SQL Query. This short tour shows the parts of the tab.");
    }

    public void highlightEditor(Composite editor) {
        show(1, "Write your SQL SELECT statement in the editor. It is translated to a MongoDB query.");
    }

    public void highlightToolBar(ToolBar toolBar) {
        show(2, "Run the statement, or the statement at the cursor, from the toolbar.");
    }

    public void highlightResults(Composite results) {
        show(3, "The documents that the query returns are shown here.");
    }

    public void showFinish() {
        show(4, "That's it. Enjoy querying with SQL.");
    }

    /** Keeps the tour window beside its control when the main window moves or is resized. */
    public void layoutChanged(boolean resized) {
        if (popup != null && !popup.isDisposed()) {
            place();
        }
    }

    private void show(int step, String message) {
        if (owner.isDisposed()) {
            return;
        }
        current = step;
        if (popup == null || popup.isDisposed()) {
            create();
        }
        text.setText(message);
        next.setText(steps.keySet().stream().anyMatch(i -> i > current) ? "Next" : "Done");
        popup.pack();
        place();
        popup.setVisible(true);
    }

    private void create() {
        popup = new Shell(owner, SWT.TOOL | SWT.ON_TOP);
        popup.setLayout(new GridLayout(2, false));
        text = new Label(popup, SWT.WRAP);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        gd.widthHint = 280;
        text.setLayoutData(gd);

        Button close = new Button(popup, SWT.PUSH);
        close.setText("Close Tour");
        close.addListener(SWT.Selection, e -> close());
        next = new Button(popup, SWT.PUSH);
        next.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        next.addListener(SWT.Selection, e -> nextStep());
    }

    private void nextStep() {
        Integer following = ((TreeMap<Integer, Runnable>) steps).higherKey(current);

        if (following == null) {
            close();
        } else {
            steps.get(following).run();
        }
    }

    private void place() {
        Control anchor = anchors.get(current);
        Point size = popup.getSize();
        Point location;

        if (anchor == null || anchor.isDisposed()) {
            Rectangle b = owner.getBounds();
            location = new Point(b.x + (b.width - size.x) / 2, b.y + (b.height - size.y) / 2);
        } else {
            Rectangle b = anchor.getBounds();
            location = anchor.getParent().toDisplay(b.x + 16, b.y + Math.min(b.height, 40));
        }
        popup.setLocation(location);
    }

    private void close() {
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }
        popup = null;
    }
}
