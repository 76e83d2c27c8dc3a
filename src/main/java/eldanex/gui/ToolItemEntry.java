package eldanex.gui;

import app.utils.EditionFeature;
import app.utils.ToolbarAction;

/**
 * The action of a global toolbar button and the edition feature that unlocks it (null when the
 * button is always available); used to build the button's tooltip.
 */
class ToolItemEntry {
    private final ToolbarAction action;
    private final EditionFeature appFeature;

    ToolItemEntry(ToolbarAction action, EditionFeature appFeature) {
        this.action = action;
        this.appFeature = appFeature;
    }

    ToolbarAction getAction() {
        return action;
    }

    EditionFeature getAppFeature() {
        return appFeature;
    }
}
