package app.utils.docsview;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;
import app.utils.gui.ImageLoader;

/**
 * Gives the 16x16 icon of a field type, read from the subclass's icon folder under
 * app/utils/docsview/ on the class path (e.g. treeTypeIcons/object_id.png).
 */
public abstract class FieldIconProvider {

    /** The folder of the icons, ending in a slash. */
    protected abstract String iconFolder();

    public Image getImage(FieldType fieldType) {
        return ImageLoader.load("app/utils/docsview/" + iconFolder() + fieldType.name().toLowerCase() + ".png");
    }
}
