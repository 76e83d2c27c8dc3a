package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.Connection2;
import t3.utils.collectionview.CollectionTab;
import t3.utils.query.model.DocsQuery;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;

/**
 * Collection tab over one collection of a connection: paged find queries, with the visual query
 * builder and the AI helper enabled only while the tab is editable.
 */
public class CollectionViewTab extends CollectionTab {

    public CollectionViewTab(Composite parent, TabOpener appWindow, Connection2 connection,
            ComboField field, String databaseName, String collectionName) {
        super(parent, SWT.NONE, appWindow.getMongoService(), connection, field);
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        field.setControl(this);
    }

    public void setControlsEditable(boolean editable) {
        for (ToolItem item : new ToolItem[] {visualBuilderItem, aiHelperItem}) {
            if (!WidgetUtils.isDisposed(item)) {
                item.setEnabled(editable);
            }
        }
    }

    @Override
    protected void updateQueryCode() {
        updateControlStates();
    }

    /** Runs the built query from its first page; null means the tab is already disposed. */
    @Override
    protected void onQueryBuilt(DocsQuery options) {
        if (options != null) {
            runQueryPage(currentPageSize, 0);
        }
    }
}
