package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * Base of the application's JFace dialogs: a title, an optional fixed size, centring, and, when
 * created with a settings key, a size that is remembered between openings.
 */
public class BaseDialog extends Dialog {

    private static final String SIZE_STORE = "DialogSizes";

    private final String settingsKey;
    private final boolean resizable;
    private String dialogTitle;
    private Point dialogSize;

    public BaseDialog(Shell parent) {
        this(parent, null, true);
    }

    public BaseDialog(Shell parent, boolean resizable) {
        this(parent, null, resizable);
    }

    public BaseDialog(Shell parent, String settingsKey, boolean resizable) {
        super(parent);
        this.settingsKey = settingsKey;
        this.resizable = resizable;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    public void setDialogSize(int width, int height) {
        this.dialogSize = new Point(width, height);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (dialogTitle != null) {
            newShell.setText(dialogTitle);
        }
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    @Override
    protected Point getInitialSize() {
        if (settingsKey != null) {
            String saved = sizeStore().get(settingsKey + "size");
            if (saved != null) {
                String[] parts = saved.split(",");
                return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
        }
        return dialogSize != null ? dialogSize : super.getInitialSize();
    }

    @Override
    public int open() {
        create();
        refreshAfterOpen();
        return super.open();
    }

    /** Runs once the dialog's controls exist, just before it is shown. */
    protected void refreshAfterOpen() {
    }

    @Override
    public boolean close() {
        Shell shell = getShell();
        if (settingsKey != null && resizable && shell != null && !shell.isDisposed()) {
            Point size = shell.getSize();
            PropertyStore store = sizeStore();
            store.put(settingsKey + "size", size.x + "," + size.y);
            store.save();
        }
        return super.close();
    }

    /** Centres the shell over its parent, or over the display when it has none. */
    protected void centerShell() {
        Shell shell = getShell();
        Rectangle area = getParentShell() != null ? getParentShell().getBounds() : shell.getDisplay().getBounds();
        Point size = shell.getSize();
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }

    private static PropertyStore sizeStore() {
        return AppContext.current().getStore(SIZE_STORE);
    }
}
