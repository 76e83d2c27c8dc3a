package t3.utils.gui.b;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconName;

/**
 * The icon set for light backgrounds: each icon is the class-path image of its name under the
 * light theme's folder.
 */
public class IconTheme {

    private static final String PATH = "t3/utils/Icons8/light/%s.png";

    public Image getImage(IconName name) {
        return ImageLoader.load(PATH.formatted(name.name()));
    }
}
