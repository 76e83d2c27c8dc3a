package app.utils;

import java.util.List;

import app.utils.gui.ImageLoader;
import t3.common.license.LicenseInfo;
import t3.utils.connman.version.SimpleVersion;

/**
 * The main window's view of the product: its window icons and its licences. The primary licence is
 * one that passed the licence checks; the secondary one is the free edition that applies otherwise.
 */
public class AppContext {

    private static final int[] ICON_SIZES = { 16, 32, 48, 256 };
    private static final AppContext INSTANCE = new AppContext();

    public static void loadIcons(List icons) {
        String dir = "t3/eldanex/icons/" + (Platform.isMac() ? "mac" : "windows") + "/";
        for (int size : ICON_SIZES)
            icons.add(ImageLoader.load(dir + size + ".png"));
    }

    public static String getName() {
        return AppInfo.getName();
    }

    public static boolean hasFeature(EditionFeature feature) {
        return AppInfo.hasFeature(feature);
    }

    public static boolean isDevelopmentBuild() {
        return AppInfo.isDevelopmentBuild();
    }

    public static AppContext getProduct() {
        return INSTANCE;
    }

    public static AppContext getLicenseMonitor() {
        return INSTANCE;
    }

    public static LicenseInfo getPrimaryLicense() {
        return AppInfo.getLicense();
    }

    public static LicenseInfo getSecondaryLicense() {
        return AppInfo.getFallbackLicense();
    }

    public static void reloadLicenses() {
        AppInfo.reloadLicense();
    }

    /**
     * Only an edition above the free one needs a valid licence to run.
     */
    /** The running version; 0.0.0 where the build carries none that parses. */
    public SimpleVersion getVersion() {
        return SimpleVersion.fromString(AppInfo.getVersion()).orElse(SimpleVersion.of(0, 0, 0));
    }

    public boolean isLicenseRequired() {
        return !AppInfo.getActiveEdition().isFree();
    }

    public boolean hasPrimaryLicense() {
        return AppInfo.isLicensed();
    }

    public void addListener(Runnable listener) {
        AppInfo.events().onChange(listener);
    }
}
