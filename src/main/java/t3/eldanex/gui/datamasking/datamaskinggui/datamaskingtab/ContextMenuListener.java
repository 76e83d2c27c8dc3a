package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import eldanex.gui.ContextMenuHelper;
import eldanex.gui.MenuBuilder;

/**
 * Rebuilds the units table's context menu for the selected units each time it is shown.
 */
class ContextMenuListener extends MenuAdapter {

    final DataMaskingUnitsPanel panel;
    final Menu menu;

    ContextMenuListener(DataMaskingUnitsPanel panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        DataMaskingTab tab = panel.tab;
        List<DataMaskingModel> selected = tab.getSelectedUnits();
        boolean any = !selected.isEmpty();
        boolean allEnabled = any && selected.stream().allMatch(DataMaskingModel::isEnabled);

        MenuBuilder gen = new MenuBuilder();
        gen.addItem("&Edit Masking...", selected.size() == 1, tab::editSelected);
        gen.addItem(allEnabled ? "&Disable" : "E&nable", any, () -> {
            selected.forEach(m -> m.setEnabled(!allEnabled));
            tab.unitsViewer.refresh();
            tab.markChanged();
            tab.updateState();
        });
        gen.startNewGroup();
        gen.addItem("&Remove", any, tab::removeSelected);

        ContextMenuHelper.clear(menu);
        ContextMenuHelper.populate(menu, gen);
    }
}
