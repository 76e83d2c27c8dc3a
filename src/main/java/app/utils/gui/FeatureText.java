package app.utils.gui;

import app.utils.EditionFeature;

/**
 * Texts telling the user which edition unlocks a feature.
 */
public final class FeatureText {

    private FeatureText() {
    }

    /**
     * E.g. "SQL Import is available in Acme Workbench Pro. Upgrade to use it."; source names the
     * screen that shows the hint and does not change the text.
     */
    public static String getUpgradeHint(EditionFeature feature, String source) {
        return feature.getFeature() + " is available in " + feature.minimumEnablingEdition().getFullAppDisplayString()
                + ". Upgrade to use it.";
    }
}
