/*
 * Mouse listener on the composite's tab folder. When the stage I/O tab is clicked near its right
 * edge, it toggles the expanded state of the selected results panel and then reports the new state
 * to the composite.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.widgets.WidgetUtils;

class TabFolderMouseListener extends MouseAdapter {
    final AggregationComposite tabs;

    TabFolderMouseListener(AggregationComposite tabs) {
        this.tabs = tabs;
    }

    @Override
    public void mouseDown(MouseEvent mouseEvent) {
        CTabItem tab = tabs.tabFolder.getItem(new Point(mouseEvent.x, mouseEvent.y));

        // Ignores clicks on other tabs, and clicks on the I/O tab while there are no stage
        // entries.
        if (tab != null && tab == tabs.stageIoTab && tabs.stageEntries.isEmpty() == false) {
            // The hit zone checked below is a strip 15 scaled pixels wide that ends 6 scaled
            // pixels before the tab's right edge, with 6 scaled pixels trimmed at top and bottom.
            Rectangle rectangle = tab.getBounds();

            // Only react to clicks on the toggle area at the right edge of the tab
            if (mouseEvent.x > rectangle.x + rectangle.width - WidgetUtils.scaleX(15) - WidgetUtils.scaleX(6) && mouseEvent.x < rectangle.x + rectangle.width - WidgetUtils.scaleX(6) && mouseEvent.y > WidgetUtils.scaleY(6) && mouseEvent.y < rectangle.height - WidgetUtils.scaleY(6)) {
                TabPanel panel = tabs.getSelectedResultsPanel();

                // With no selected results panel there is nothing to toggle, so the click does
                // nothing.
                if (panel != null) {
                    boolean newState = !panel.isExpanded();
                    panel.setExpanded(newState);
                    // The composite is told after the panel changes, so it receives the state the
                    // panel now has.
                    tabs.notifyExpandState(Boolean.valueOf(newState));
                }
            }
        }
    }
}
