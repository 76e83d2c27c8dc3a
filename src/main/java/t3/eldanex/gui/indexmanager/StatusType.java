/*
 * Four status kinds, each carrying the icon that getIcon returns for display.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public enum StatusType {
    /**
     * Icons are fetched once when the enum initializes, and IN_PROGRESS and INFO share the Info
     * icon.
     */
    SUCCESS(IconFactory.getImage(IconName.Tick)),
    FAILED(IconFactory.getImage(IconName.Warning)),
    IN_PROGRESS(IconFactory.getImage(IconName.Info)),
    INFO(IconFactory.getImage(IconName.Info));

    Image image;

    StatusType(Image image) {
        this.image = image;
    }

    public Image getIcon() {
        return this.image;
    }
}
