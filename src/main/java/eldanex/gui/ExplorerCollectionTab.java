package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import t3.utils.collectionview.CollectionTab;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;

/**
 * Collection tab that explores a source it cannot change, such as a view: its visual query
 * builder follows the tab's edit mode.
 */
public abstract class ExplorerCollectionTab extends CollectionTab {

    protected ExplorerCollectionTab(Composite parent, TabOpener appWindow, Connection2 connection,
            ComboField field, String databaseName, String collectionName) {
        super(parent, SWT.NONE, appWindow.getMongoService(), connection, field);
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        field.setControl(this);
    }

    public void setControlsEditable(boolean editable) {
        if (!WidgetUtils.isDisposed(visualBuilderItem)) {
            visualBuilderItem.setEnabled(editable);
        }
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /** Names the tab after the report that it shows. */
    public void setReportName(String reportName) {
        ComboField item = getItem();
        if (item != null && reportName != null) {
            item.setText(reportName);
        }
    }

    @Override
    protected void updateQueryCode() {
        updateControlStates();
    }
}
