package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageLoader;

/**
 * Images of the light icon set whatever the current theme, for pictures that are drawn on light
 * panels or turned grey by the caller.
 */
public class ImageBuilder {
    private final IconResolver resolver = new LightIconResolver();

    public Image createImage(IconName name) {
        return ImageLoader.load(resolver.resourceName(name));
    }
}
