package t3.common;

import t3.utils.gui.icons.IconName;

/**
 * Something the screens list with an icon and a description, such as an import type.
 */
public interface Described {

	IconName getIcon();

	String getDescription();
}
