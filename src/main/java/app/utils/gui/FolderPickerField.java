package app.utils.gui;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A folder path text with a "Browse..." button: typed paths go to the path consumer, and the
 * button runs the chooser callback, whose answer (null when cancelled) replaces the text.
 */
public class FolderPickerField extends Composite {
    private final Text text;

    public FolderPickerField(Composite parent, Consumer<String> pathConsumer, Supplier<String> chooser, Supplier<String> initialPath) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(initialPath.get() == null ? "" : initialPath.get());
        text.addModifyListener(e -> pathConsumer.accept(text.getText()));

        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            String selected = chooser.get();
            if (selected != null) {
                text.setText(selected);
            }
        });
    }

    public void setPath(String path) {
        text.setText(path == null ? "" : path);
    }

    /** Called on every change of the path text. */
    public void addChangeListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    /** Valid when the path names an existing folder. */
    public boolean isValid() {
        String path = text.getText().trim();
        try {
            return !path.isEmpty() && Files.isDirectory(Paths.get(path));
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
