package t3.common.license.dialog;

import org.eclipse.swt.graphics.Image;

/**
 * One feature of an edition as the edition comparison shows it: an icon and its name.
 */
class StateMap {

    private final Image icon;
    private final String text;

    StateMap(Image icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public Image getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
