package t3.utils.gui.icons;

import org.pmw.tinylog.Logger;

/**
 * Maps each icon name to the class-path image of one icon set.
 */
public interface IconResolver {

    /** Class-path resource of the icon's image. */
    String resourceName(IconName name);

    /** Logs each icon whose image the class path lacks; run in development builds. */
    default void verify() {
        for (IconName name : IconName.values()) {
            if (IconResolver.class.getClassLoader().getResource(resourceName(name)) == null) {
                Logger.warn("Icon {} has no image at {}", name, resourceName(name));
            }
        }
    }
}
