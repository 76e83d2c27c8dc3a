package t3.sharing.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.sharing.invite.ResourceAdapter;
import t3.h.cache.SharedFolderCache;
import t3.teamsharing.DropPayload;
import t3.model.ItemRecord;

/**
 * Shows how an item is shared: its name and kind, the shared folder holding it and who set it
 * read-only.
 */
public class SharingDialog extends Dialog {

    private final ResourceAdapter item;

    public SharingDialog(ResourceAdapter item) {
        this(Display.getDefault().getActiveShell(), item);
    }

    public SharingDialog(Shell parent, ResourceAdapter item) {
        super(parent);
        this.item = item;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Sharing");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite content = new Composite(area, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        addRow(content, "Name:", item.getName());
        addRow(content, "Type:", item.getKind() == null ? "" : item.getKind().getDescription());
        String folderName = "Not shared";
        String lockedBy = "Nobody";
        if (item instanceof ItemRecord record && record.getFolderId() != null) {
            DropPayload folder = SharedFolderCache.INSTANCE.getSharedFolder(record.getFolderId());
            folderName = folder != null ? folder.getName() : record.getFolderId();
            if (record.getLockedBy() != null) {
                lockedBy = record.getLockedBy();
            }
        }
        addRow(content, "Shared folder:", folderName);
        addRow(content, "Read-only lock set by:", lockedBy);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    private static void addRow(Composite parent, String caption, String value) {
        new Label(parent, SWT.NONE).setText(caption);
        Label label = new Label(parent, SWT.NONE);
        label.setText(value == null ? "" : value);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
