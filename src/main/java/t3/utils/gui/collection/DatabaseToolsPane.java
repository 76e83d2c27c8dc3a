/*
 * Preference page that wraps a DatabaseToolsWidget and stores its tool choices through
 * AppSettings. Creating the contents builds the widget, registers the text of each label and
 * button inside it with add, then loads the stored settings. loadSettings, also used by reload,
 * clears the widget and then fills in the connect options and the mongorestore and mongodump
 * executable paths. saveSettings writes those three values back and returns null.
 */
package t3.utils.gui.collection;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.tools.DatabaseToolsWidget;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class DatabaseToolsPane extends PreferencePageBase {
    private Composite pageComposite;
    private DatabaseToolsWidget toolsWidget;

    public DatabaseToolsPane(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite tab) {
        this.pageComposite = new Composite(tab, SWT.NONE);
        this.pageComposite.setLayout(
                GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        this.pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        this.toolsWidget = new DatabaseToolsWidget(this.pageComposite);
        // The walk starts from the widget's direct children; each nested composite adds its own
        // children, so controls at every depth are reached.
        Deque<Control> stack = new ArrayDeque<>(Arrays.asList(this.toolsWidget.getChildren()));

        // Walk the widget tree and register every label and button text for search
        while (!stack.isEmpty()) {
            // pop takes from the head while addAll appends at the tail, so the tree is visited
            // level by level.
            Control control = (Control) stack.pop();
            String text = null;
            // Composites are only descended into, never registered, and controls that are neither
            // Label nor Button add nothing.
            if (control instanceof Label) {
                text = ((Label) control).getText();
            } else if (control instanceof Button) {
                text = ((Button) control).getText();
            } else if (control instanceof Composite) {
                stack.addAll(Arrays.asList(((Composite) control).getChildren()));
            }

            if (text != null) {
                // The text is copied into an effectively final local because text is reassigned
                // and the lambda must capture a fixed value.
                String finalText = text;
                add(() -> {
                    return new Pair(finalText, control);
                });
            }
        }

        this.loadSettings();
    }

    @Override
    public ValidationResult saveSettings() {
        AppSettings.getInstance().setBundledToolsVersionV2(this.toolsWidget.getConnectOptions());
        AppSettings.getInstance().setToolExecutablePath(this.toolsWidget.getMongorestoreOptions(), true);
        AppSettings.getInstance().setToolExecutablePath(this.toolsWidget.getMongodumpOptions(), true);
        return null;
    }

    @Override
    protected void loadSettings() {
        // Cleared first so each load starts from an empty widget before the three stored values
        // are applied.
        this.toolsWidget.clear();
        this.toolsWidget.setConnectOptions(AppSettings.getInstance().getBundledToolsVersionV2());
        this.toolsWidget.setMongorestoreOptions(AppSettings.getInstance().getToolExecutablePath("mongorestore"));
        this.toolsWidget.setMongodumpOptions(AppSettings.getInstance().getToolExecutablePath("mongodump"));
    }

    @Override
    public void reload() {
        this.loadSettings();
    }
}
