package t3.utils.connman.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.tools.HistoryLimit;
import t3.utils.tools.HistoryRetention;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolSource;

/**
 * The MongoDB tools settings: which version of the bundled tools is used, and where the mongodump
 * and mongorestore executables come from (bundled, found on the PATH, or a file of the user's own).
 */
public class DatabaseToolsWidget extends Composite {
    private final Combo versionCombo;
    private final ToolRow dumpRow;
    private final ToolRow restoreRow;

    public DatabaseToolsWidget(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(3, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        new Label(this, SWT.NONE).setText("Bundled tools version:");
        versionCombo = new Combo(this, SWT.READ_ONLY);
        for (HistoryLimit version : HistoryLimit.values()) {
            versionCombo.add(version.toString());
        }
        versionCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        dumpRow = new ToolRow("mongodump");
        restoreRow = new ToolRow("mongorestore");
    }

    /** The source choice and path of one tool executable. */
    private final class ToolRow {
        private final String toolName;
        private final Combo sourceCombo;
        private final Text pathText;
        private final Button browseButton;

        ToolRow(String toolName) {
            this.toolName = toolName;
            new Label(DatabaseToolsWidget.this, SWT.NONE).setText(toolName + ":");
            sourceCombo = new Combo(DatabaseToolsWidget.this, SWT.READ_ONLY);
            sourceCombo.setItems("Bundled", "Found on the PATH", "Executable of my own:");
            sourceCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            new Label(DatabaseToolsWidget.this, SWT.NONE);
            pathText = new Text(DatabaseToolsWidget.this, SWT.BORDER);
            pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            browseButton = new Button(DatabaseToolsWidget.this, SWT.PUSH);
            browseButton.setText("Browse...");
            browseButton.addListener(SWT.Selection, e -> {
                String path = new FileDialog(getShell(), SWT.OPEN).open();
                if (path != null) {
                    pathText.setText(path);
                }
            });
            sourceCombo.addListener(SWT.Selection, e -> updateEnabled());
            clear();
        }

        private boolean isCustom() {
            return sourceCombo.getSelectionIndex() == 2;
        }

        private void updateEnabled() {
            pathText.setEnabled(isCustom());
            browseButton.setEnabled(isCustom());
        }

        HistoryRetention get() {
            switch (sourceCombo.getSelectionIndex()) {
                case 1:
                    return ToolLocator.onPath(toolName);
                case 2:
                    return ToolLocator.userSpecified(toolName, pathText.getText().trim());
                default:
                    return ToolLocator.bundled(toolName);
            }
        }

        void set(HistoryRetention tool) {
            if (tool == null || tool.getSource() == ToolSource.BUNDLED) {
                sourceCombo.select(0);
                pathText.setText("");
            } else if (tool.getSource() == ToolSource.USER_SPECIFIED) {
                sourceCombo.select(2);
                pathText.setText(tool.getPath());
            } else {
                sourceCombo.select(1);
                pathText.setText("");
            }
            updateEnabled();
        }

        void clear() {
            sourceCombo.select(0);
            pathText.setText("");
            updateEnabled();
        }
    }

    /** Resets every field to the bundled tools. */
    public void clear() {
        versionCombo.select(0);
        dumpRow.clear();
        restoreRow.clear();
    }

    public HistoryLimit getConnectOptions() {
        int index = versionCombo.getSelectionIndex();
        return HistoryLimit.values()[Math.max(index, 0)];
    }

    public void setConnectOptions(HistoryLimit version) {
        versionCombo.select(version == null ? 0 : version.ordinal());
    }

    public HistoryRetention getMongodumpOptions() {
        return dumpRow.get();
    }

    public void setMongodumpOptions(HistoryRetention tool) {
        dumpRow.set(tool);
    }

    public HistoryRetention getMongorestoreOptions() {
        return restoreRow.get();
    }

    public void setMongorestoreOptions(HistoryRetention tool) {
        restoreRow.set(tool);
    }
}
