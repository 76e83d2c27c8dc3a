/*
 * Tells the shared results-panel registry that the layout changed whenever the watched control
 * moves or is resized; a move passes false to layoutChanged and a resize passes true.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.results.ResultsPanelRegistry;

class ControlRefreshListener implements ControlListener {
    final SqlTab tab;

    ControlRefreshListener(SqlTab sqlTab) {
        tab = sqlTab;
    }

    @Override
    public void controlMoved(ControlEvent event) {
        ResultsPanelRegistry.getInstance()
                .layoutChanged(false);
    }

    @Override
    public void controlResized(ControlEvent event) {
        ResultsPanelRegistry.getInstance()
                .layoutChanged(true);
    }
}
