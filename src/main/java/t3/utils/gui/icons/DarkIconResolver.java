package t3.utils.gui.icons;

/**
 * The icon set for dark themes; an icon without a dark variant takes the light one.
 */
public class DarkIconResolver implements IconResolver {
    private static final String PATH = "t3/utils/Icons8/dark/%s.png";

    @Override
    public String resourceName(IconName name) {
        String dark = PATH.formatted(name.name());
        if (DarkIconResolver.class.getClassLoader().getResource(dark) != null) {
            return dark;
        }
        return LightIconResolver.PATH.formatted(name.name());
    }
}
