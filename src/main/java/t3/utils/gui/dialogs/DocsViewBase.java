package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * Base of the resizable document dialogs (insert, delete): a title and a size remembered between
 * openings under the dialog's key prefix.
 */
public class DocsViewBase extends Dialog {
    private static final String SIZE_STORE = "DialogSizes";

    private String title;
    private String helpPrefix;

    public DocsViewBase(Shell parent) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    /** The text of the dialog's title bar. */
    public void setTitle(String title) {
        this.title = title;
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    /** The prefix of the keys under which the dialog keeps its settings, such as its size. */
    public void setHelpPrefix(String helpPrefix) {
        this.helpPrefix = helpPrefix;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (title != null) {
            newShell.setText(title);
        }
    }

    /** Builds the dialog and loads the query of its preset, as resetPresetSelection does. */
    @Override
    public void create() {
        super.create();
        resetPresetSelection();
    }

    @Override
    protected Point getInitialSize() {
        String saved = helpPrefix == null ? null : sizeStore().get(helpPrefix + "size");
        if (saved != null) {
            String[] parts = saved.split(",");
            return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        return super.getInitialSize();
    }

    @Override
    public boolean close() {
        Shell shell = getShell();
        if (helpPrefix != null && shell != null && !shell.isDisposed()) {
            PropertyStore store = sizeStore();
            store.put(helpPrefix + "size", shell.getSize().x + "," + shell.getSize().y);
            store.save();
        }
        return super.close();
    }

    /** Puts the preset query choice back to its initial state; dialogs with presets override it. */
    protected void resetPresetSelection() {
    }

    private static PropertyStore sizeStore() {
        return AppContext.current().getStore(SIZE_STORE);
    }
}
