package app.utils.gui;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * A file path text with a "Browse..." button. Each path the user types or picks goes to the path
 * consumer, after which the after-change callback runs (e.g. to save the task holding the path).
 */
public class FileSelector extends Composite {
    private final Text text;
    private final Consumer<String> pathConsumer;
    private final Supplier<?> afterChange;
    private int dialogStyle = SWT.OPEN;
    private String extension;
    private boolean settingPath;

    public FileSelector(Composite parent, Consumer<String> pathConsumer, Supplier<?> afterChange, Supplier<String> initialPath) {
        super(parent, SWT.NONE);
        this.pathConsumer = pathConsumer;
        this.afterChange = afterChange;
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(initialPath.get() == null ? "" : initialPath.get());
        text.addModifyListener(e -> {
            if (!settingPath) {
                pathChanged();
            }
        });

        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> browse());
    }

    private void browse() {
        FileDialog dialog = new FileDialog(getShell(), dialogStyle);
        dialog.setOverwrite(dialogStyle == SWT.SAVE);
        if (extension != null && extension.length() > 1) {
            dialog.setFilterExtensions(new String[] {"*" + extension, "*.*"});
        }
        File current = new File(text.getText());
        if (current.getParentFile() != null) {
            dialog.setFilterPath(current.getParent());
        }
        dialog.setFileName(current.getName());
        String selected = dialog.open();
        if (selected != null) {
            text.setText(selected);
        }
    }

    private void pathChanged() {
        pathConsumer.accept(text.getText());
        afterChange.get();
    }

    /** The file dialog asks for a file to write instead of one to open. */
    public void setSaveMode() {
        dialogStyle = SWT.SAVE;
    }

    /** The extension with its dot, e.g. ".sql", used as the file dialog's filter. */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPath() {
        return text.getText();
    }

    /** Shows the path without reporting it back as a change. */
    public void setPath(String path) {
        settingPath = true;
        try {
            text.setText(path == null ? "" : path);
        } finally {
            settingPath = false;
        }
    }
}
