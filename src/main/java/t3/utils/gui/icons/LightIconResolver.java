package t3.utils.gui.icons;

/**
 * The icon set for light themes.
 */
public class LightIconResolver implements IconResolver {
    static final String PATH = "t3/utils/Icons8/light/%s.png";

    @Override
    public String resourceName(IconName name) {
        return PATH.formatted(name.name());
    }
}
