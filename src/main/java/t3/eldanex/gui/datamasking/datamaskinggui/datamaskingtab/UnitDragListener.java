package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags the selected units within the table to reorder them. The units are handed to the drop
 * adapter through panel.units for the length of the drag; the text payload carries nothing.
 */
class UnitDragListener extends DragSourceAdapter {

    final DataMaskingUnitsPanel panel;

    UnitDragListener(DataMaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void dragStart(DragSourceEvent e) {
        var units = panel.tab.getSelectedUnits();
        if (units.isEmpty()) {
            e.doit = false;
            return;
        }
        panel.units = units;
    }

    @Override
    public void dragSetData(DragSourceEvent e) {
        if (!TextTransfer.getInstance().isSupportedType(e.dataType)) {
            e.doit = false;
            return;
        }
        e.data = "_";
    }

    @Override
    public void dragFinished(DragSourceEvent e) {
        panel.units = null;
    }
}
