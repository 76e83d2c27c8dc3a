/*
 * Persistable tab descriptor of type CollectionHistoryTab, version 2, that builds a
 * CollectionViewer when the tab is opened. The viewer gets the stored values wrapped in this
 * package's ArgumentMap and a new RestoreContext filled with the global arguments.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import app.store.service.StoreException;
import t3.utils.config.ArgumentMap;
import t3.utils.state.RestoreContext;
import t3.utils.tabs.TabContent;

public class CollectionHistoryTab extends t3.utils.tabs.DocumentNode {

    public CollectionHistoryTab() {}

    /**
     * Rebuilds the tab from a stored map through the superclass.
     */
    public CollectionHistoryTab(Map source) {
        super(source);
    }

    @Override
    public String getType() {
        return "CollectionHistoryTab";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public TabContent openTab(ArgumentMap globalArguments) {
        return createViewer(globalArguments);
    }

    /**
     * Checked store and timeout failures are wrapped, because openTab cannot declare them.
     */
    public CollectionViewer createViewer(ArgumentMap globalArguments) { 
        try {
            RestoreContext context = new RestoreContext();
            context.putAll(globalArguments);
            // The package-local ArgumentMap wraps the inherited values field, not the
            // t3.utils.config.ArgumentMap passed in.
            return new CollectionViewer(new t3.eldanex.gui.collectionhistory.ArgumentMap(values), context);
        } catch (StoreException | TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

}
