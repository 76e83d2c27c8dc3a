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

    /** The connection this selector shows. */
    Connection2 connection() {
        return tab.getSourceConnection();
    }

    /** Which side of the transfer this selector stands for, as the prompt names it. */
    String side() {
        return "source";
    }

    @Override
    public String getConnectionName() {
        Connection2 c = connection();
        return c == null ? null : c.getInfo().getDisplayString();
    }

    @Override
    public Object getSource() {
        return this;
    }

    @Override
    public String getMissingSourceMessage() {
        return connection() == null ? "Select " + side() + " connection" : null;
    }
}
