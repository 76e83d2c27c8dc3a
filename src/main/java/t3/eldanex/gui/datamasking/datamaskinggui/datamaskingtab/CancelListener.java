package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.connman.Connection2;

/**
 * What the masking tab's target selector shows: the target connection, or a prompt to choose one.
 */
class CancelListener extends SourceContent {

    CancelListener(DataMaskingUnitsPanel panel, DataMaskingTab tab) {
        super(panel, tab);
    }

    @Override
    Connection2 connection() {
        return tab.getTargetConnection();
    }

    @Override
    String side() {
        return "target";
    }
}
