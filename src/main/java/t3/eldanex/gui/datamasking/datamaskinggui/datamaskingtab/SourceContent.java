package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.connman.Connection2;
import t3.utils.export.ContentPiece;

/**
 * What the masking tab's source selector shows: the source connection, or a prompt to choose one.
 */
class SourceContent implements ContentPiece {

    final DataMaskingUnitsPanel panel;
    final DataMaskingTab tab;

    SourceContent(DataMaskingUnitsPanel panel, DataMaskingTab tab) {
        this.panel = panel;
        this.tab = tab;
    }

    @Override
    public String getConnectionName() {
        Connection2 c = tab.getSourceConnection();
        return c == null ? null : c.getInfo().getDisplayString();
    }

    @Override
    public Object getSource() {
        return this;
    }

    @Override
    public String getMissingSourceMessage() {
        return tab.getSourceConnection() == null ? "Select source connection" : null;
    }
}
