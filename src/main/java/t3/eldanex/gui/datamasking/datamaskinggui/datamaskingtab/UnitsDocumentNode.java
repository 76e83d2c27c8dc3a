package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.state.DocumentNode;

/**
 * Saved state of the masking units panel: the units in table order and the ids of the source and
 * target connections.
 */
class UnitsDocumentNode extends DocumentNode {

    private static final long serialVersionUID = 1L;

    UnitsDocumentNode(DataMaskingUnitsPanel panel) {
        DataMaskingTab tab = panel.tab;
        List<Map<String, Object>> units = new ArrayList<>();
        tab.maskingUnits.getUnits().forEach(m -> units.add(m.toMap()));
        put("units", units);
        put("source", tab.getSourceConnection() == null ? null : tab.getSourceConnection().getId().toString());
        put("target", tab.getTargetConnectionId() == null ? null : tab.getTargetConnectionId().toString());
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "DataMaskingUnits";
    }
}
