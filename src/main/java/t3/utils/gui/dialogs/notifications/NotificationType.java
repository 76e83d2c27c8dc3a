package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Each type loads its icon once, when the enum is initialised; ERROR reuses the Cancel icon.
 */
public enum NotificationType {
	INFO(IconFactory.getIcon(IconName.Info)),
	WARNING(IconFactory.getIcon(IconName.Warning)),
	SUCCESS(IconFactory.getIcon(IconName.Success)),
	ERROR(IconFactory.getIcon(IconName.Cancel));

	private final Image icon;

	NotificationType(Image icon) {
		this.icon = icon;
	}

	public Image getIcon() {
		return icon;
	}
}
