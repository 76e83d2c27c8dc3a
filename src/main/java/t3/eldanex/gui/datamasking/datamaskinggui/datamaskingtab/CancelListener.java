package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.connman.Connection2;
import t3.utils.export.ContentPiece;

/**
 * What the masking tab's target selector shows: the target connection, or a prompt to choose one.
 */
class CancelListener implements ContentPiece {

    final DataMaskingUnitsPanel panel;
    final DataMaskingTab tab;

    CancelListener(DataMaskingUnitsPanel panel, DataMaskingTab tab) {
        this.panel = panel;
        this.tab = tab;
    }

    @Override
    public String getConnectionName() {
        Connection2 c = tab.getTargetConnection();
        return c == null ? null : c.getInfo().getDisplayString();
    }

    @Override
    public Object getSource() {
        return this;
    }

    @Override
    public String getMissingSourceMessage() {
        return tab.getTargetConnection() == null ? "Select target connection" : null;
    }
}
