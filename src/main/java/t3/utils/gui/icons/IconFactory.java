package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageLoader;

/**
 * The images of the named icons, taken from the icon set of the current theme. Images are shared
 * and kept for the life of the display, so callers must not dispose them.
 */
public final class IconFactory {
    public static final IconFactory INSTANCE = new IconFactory();

    private IconResolver resolver = new LightIconResolver();

    private IconFactory() {
    }

    /** Chooses the icon set; set before the main window creates its widgets. */
    public void setResolver(IconResolver resolver) {
        this.resolver = resolver;
    }

    public static String resourceName(IconName name) {
        return INSTANCE.resolver.resourceName(name);
    }

    public static Image loadImage(String resourceName) {
        return ImageLoader.load(resourceName);
    }

    public static Image getImage(IconName name) {
        return loadImage(resourceName(name));
    }
}
