package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus handler of the projection box: brings the results tab of the collection tab to the front
 * while the projection is edited.
 */
class ProjectionBoxFocusListener extends FocusAdapter {

    final CollectionTab tab;

    ProjectionBoxFocusListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.activateResultsTab();
    }
}
