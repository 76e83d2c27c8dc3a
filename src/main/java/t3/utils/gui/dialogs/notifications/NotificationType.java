/*
 * Maps each notification kind to its icon, which is loaded once when the enum initialises; ERROR
 * uses the Cancel icon.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public enum NotificationType {
	INFO(IconFactory.getImage(IconName.Info)),
	WARNING(IconFactory.getImage(IconName.Warning)),
	SUCCESS(IconFactory.getImage(IconName.Success)),
	ERROR(IconFactory.getImage(IconName.Cancel));

	private final Image icon;

	NotificationType(Image icon) {
		this.icon = icon;
	}

	public Image getIcon() {
		return icon;
	}
}
