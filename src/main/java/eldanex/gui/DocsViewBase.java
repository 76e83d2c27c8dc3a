package eldanex.gui;

import java.util.TimerTask;

/**
 * Timer task of a collection tab that brings a pending query change over to the visual query
 * builder.
 */
class DocsViewBase extends TimerTask {
    final CollectionTab2 tab;

    DocsViewBase(CollectionTab2 tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        // Only a flagged update is applied; the tab posts the UI work to the display thread.
        tab.updateQueryBuilder(false);
    }
}
