package eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.settings.querybuilder.QueryBuilderUtils;

/**
 * Stores the sash weights of the collection tab each time its visual query builder is resized.
 */
class QueryBuilderResizeListener extends ControlAdapter {
    final CollectionTab2 panel;

    QueryBuilderResizeListener(final CollectionTab2 panel) {
        this.panel = panel;
    }

    @Override
    public void controlResized(final ControlEvent aEvent) {
        panel.updateLayout();
        if (!panel.sash.isDisposed()) {
            QueryBuilderUtils.writeWeights(panel.configSection, panel.sash.getWeights());
        }
    }
}
