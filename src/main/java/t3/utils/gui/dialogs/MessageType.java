package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * The kind of a message shown in a dialog: its icon, its JFace dialog kind, and whether OK stays
 * enabled while it is shown.
 */
public enum MessageType {
    INFORMATION(MessageDialog.INFORMATION, IconName.Info, true),
    WARNING(MessageDialog.WARNING, IconName.Warning, true),
    ERROR(MessageDialog.ERROR, IconName.Error, false);

    /** The matching JFace MessageDialog kind. */
    public final int imageID;
    private final IconName icon;
    private final boolean okEnabled;

    MessageType(int imageID, IconName icon, boolean okEnabled) {
        this.imageID = imageID;
        this.icon = icon;
        this.okEnabled = okEnabled;
    }

    public Image getMessageIcon() {
        return IconFactory.getImage(icon);
    }

    public boolean isOkEnabled() {
        return okEnabled;
    }
}
