package eldanex.gui;
import static app.utils.Wording.noun;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.menus.MenuProvider;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import t3.utils.views.BaseView;

/**
 *  View for the Connections tree
 *   
 */
final public class ConnectionTreeView extends BaseView implements MenuProvider {

    /** Copied items */
    private DatabaseSelection clipboard = new DatabaseSelection();
    /**
     * Read once when the view is built, so later changes to the global toolbar group are not seen
     * by any menu built afterwards. The builders compare it to "B" to decide whether a visible but
     * unowned tool is shown disabled.
     */
    private final String edition = AppSettings.getInstance().getToolGroup(ToolbarSetting.GlobalToolbar);

    /**
     * Only visibility is checked here, with no edition check. Whether the item is enabled is left
     * to the caller's flag.
     */
    private void addGridFsBucketItem(Menu menu, boolean enabled) {
        if (!AppInfo.isFeatureVisible(EditionFeature.GRIDFS_BUCKET_MANAGEMENT)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.reserveImageSpace();
        menuItem.setText("Add GridFS &Bucket...");
        menuItem.setEnabled(enabled);
        menuItem.addSelectionListener(new CloseAppListener(this));
    }

    /**
     * The caller's collection name is used as the label unchanged.
     */
    private void addAggregationAddItem(Menu menu, String collectionName, boolean enabled) {
        if (!AppInfo.isFeatureVisible(EditionFeature.AGGREGATION_EDITOR)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setImage(IconFactory.get(IconName.ViewAdd));
        menuItem.setText(collectionName);
        menuItem.setEnabled(enabled);
        menuItem.addSelectionListener(new AddViewListener(this));

    }

    private void addDropDatabaseItem(Menu menu, NodeState dbState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.reserveImageSpace();
        // noun gets true for a single selection. The item is disabled when the database node is
        // read-only.
        menuItem.setText("&Drop " + noun("Database", !dbState.multiSelect));
        menuItem.setEnabled(!dbState.readOnly);
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DATABASE_DROP);
        menuItem.addSelectionListener(new RetryActionListener(this));
    }

    /**
     * The caller's enableState is applied unchanged.
     */
    private void addEnabledTextItem(Menu menu, String text, boolean enableState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText(text);
        menuItem.setEnabled(enableState);
        menuItem.addSelectionListener(new EnabledTextItemListener(this));
    }

    private void addPlainItem(Menu menu, String text) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText(text);

        menuItem.addSelectionListener(new PlainActionListener(this));
    }

    /**
     * Hidden unless copying tree items is visible, the same gate used by the copy items.
     */
    private void addPasteCollectionsItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("&Paste " + this.clipboard.toString());
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);

        // Enabled only while the clipboard holds something. The label above is built from the
        // clipboard at the moment the menu is made, so it reflects a later copy only if the menu
        // is rebuilt.
        menuItem.setEnabled(this.clipboard.isEmpty() == false);
        menuItem.addSelectionListener(new PasteCollectionsListener(this));
    }

    private void addPasteDatabasesItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        // Unlike the collections paste item, this one has no enabled check. The singular flag
        // counts clipboard collections: one copied collection gives true.
        menuItem.setText("&Paste "
                + noun("Database", this.clipboard.collections.size() == 1));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DATABASE_PASTE_DATABASES);
        menuItem.addSelectionListener(new PasteDatabasesListener(this));
    }

    /**
     * A single selection gives the singular noun. There is no feature gate.
     */
    private void addCopyNameItem(Menu menu, NodeState alState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("Cop&y " + noun("Name", alState.multiSelect == false));

        ActionIdBinder.bind(menuItem, CommandId.CONNECTION_TREE_COPY_NAME);
        menuItem.addSelectionListener(new PanelActionListener(this));
    }

    /**
     * Not gated by any feature and not bound to a command id.
     */
    private void addExportUriItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("Export URI...");
        menuItem.addSelectionListener(new RefreshDataListener(this));
    }

    /**
     * No feature gate. The runnable goes to the listener, which runs it on selection.
     */
    private void addRunnableItem(Menu menu, String text, Runnable runnable) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText(text);

        menuItem.addSelectionListener(new RunnableSelectionListener(this, runnable));
    }

    /**
     * Gating has two levels. If the feature is not visible, no item is added and null is returned.
     * If it is visible but not owned, the item is disabled with a tooltip naming the minimum
     * edition, but only when the edition is "B". Otherwise its enabled state is left as created.
     */
    private ToggleButton addOpenSqlItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.SQL_QUERY)) {
            // Callers of the builders that return ToggleButton must check for null, because a
            // hidden feature adds nothing to the menu.
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Open SQL");
        menuItem.setImage(IconFactory.get(IconName.SQLQuery));

        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_FILE_OPEN_SQL);
        menuItem.addSelectionListener(new OpenSqlListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.SQL_QUERY)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.SQL_QUERY.minimumEnablingEdition().displayString());
        }
        return menuItem;
    }

    /**
     * This builder, addRefreshSelectedTreeItem and addRefreshTreeItem share the same label and
     * command id. They differ only in the listener, so pick the one whose listener fits the node
     * type.
     */
    private void addRefreshSelectedItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Refres&h Selected Item");
        menuItem.reserveImageSpace();
        ActionIdBinder.bind(menuItem, CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        menuItem.addSelectionListener(new OwnerActionSelectionListener(this));
    }

    private void addRefreshSelectedTreeItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Refres&h Selected Item");
        menuItem.reserveImageSpace();
        ActionIdBinder.bind(menuItem, CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        menuItem.addSelectionListener(new RefreshSelectionListener(this));
    }

    private void addCopyCollectionItem(Menu menu, boolean isCollection) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("&Copy " + noun("Collection", isCollection == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_COPY);
        menuItem.addSelectionListener(new ShowSettingsListener(this));
    }

    /**
     * Visibility gate only. Once shown, the item stays enabled.
     */
    private void addCollectionStatisticsItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COLLECTION_STATISTICS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Collection S&tatistics");
        menuItem.reserveImageSpace();
        menuItem.addSelectionListener(new OwnerDisplayListener(this));
    }

    /**
     * Clearing has no visibility or read-only gate here. A single selection gives the singular
     * noun.
     */
    private void addClearCollectionItem(Menu menu, NodeState collState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("C&lear " + noun("Collection", collState.multiSelect == false));
        menuItem.reserveImageSpace();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_CLEAR);
        menuItem.addSelectionListener(new ClearCollectionListener(this));
    }

    /**
     * No read-only or feature gate here. A single selection gives the singular noun.
     */
    private void addDropCollectionItem(Menu menu, NodeState collState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("D&rop " + noun("Collection", collState.multiSelect == false));
        menuItem.reserveImageSpace();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_DROP);
        menuItem.addSelectionListener(new DropCollectionListener(this));
    }

    /**
     * Not gated and not bound to a command id, so it has no shortcut from ActionIdBinder.
     */
    private void addRenameCollectionItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Rena&me Collection...");
        menuItem.reserveImageSpace();
        menuItem.addSelectionListener(new WindowActionListener3(this));
    }

    /**
     * Same two-level gating as addOpenSqlItem, but nothing is returned.
     */
    private void addOpenMapReduceItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.MAP_REDUCE)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Open &Map-Reduce");
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
        menuItem.setImage(IconFactory.get(IconName.MapReduceColor));
        menuItem.addSelectionListener(new OpenMapReduceListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.MAP_REDUCE)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.MAP_REDUCE.minimumEnablingEdition().displayString());
        }
    }

    private ToggleButton addOpenAggregationEditorItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.AGGREGATION_EDITOR)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Open &Aggregation Editor");
        menuItem.setImage(IconFactory.get(IconName.Aggregation));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
        menuItem.addSelectionListener(new OpenAggregationEditorListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.AGGREGATION_EDITOR)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
        }
        return menuItem;
    }

    /**
     * Shares the collection-tab feature with addOpenCollectionTabItem, so both disappear or both
     * disable together.
     */
    private void addOpenCollectionPageSizeItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COLLECTION_TAB)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("Open Collection With Custom &Page Size...");

        menuItem.addSelectionListener(new ForwardingSelectionListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
    }

    private ToggleButton addOpenCollectionTabItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COLLECTION_TAB)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setImage(IconFactory.get(IconName.Collection));
        menuItem.setText("&Open Collection Tab");
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        menuItem.addSelectionListener(new OpenCollectionTabListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
        return menuItem;
    }

    /**
     * There is no edition check, so once visible the item stays enabled even when the GridFS tab
     * feature is not owned.
     */
    private ToggleButton addOpenGridFsViewItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.GRIDFS_TAB)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("&Open GridFS View");
        menuItem.reserveImageSpace();

        menuItem.addSelectionListener(new OpenGridFsViewListener(this));
        return menuItem;
    }

    /**
     * Gated on the collection-tab feature like the collection items, but there is no edition
     * check, so it is never disabled for a missing feature.
     */
    private void addOpenViewPageSizeItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COLLECTION_TAB)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("Open &View With Custom Page Size...");

        menuItem.addSelectionListener(new OpenViewPageSizeListener(this));
    }

    /**
     * Bound to the same command id as the collection tab item. There is no edition check, unlike
     * addOpenCollectionTabItem.
     */
    private ToggleButton addOpenViewTabItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COLLECTION_TAB)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setImage(IconFactory.get(IconName.Collection));
        menuItem.setText("&Open View Tab");
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        menuItem.addSelectionListener(new OpenViewTabListener(this));
        return menuItem;
    }

    /**
     * Bound to the collection copy command, the same id the collection copy items use.
     */
    private void addCopyViewItem(Menu menu, NodeState vState) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("&Copy " + noun("View", vState.multiSelect == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_COPY);
        menuItem.addSelectionListener(new FrameActionListener(this));
    }

    /**
     * Gated on the aggregation editor feature with no edition check.
     */
    private void addEditViewItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.AGGREGATION_EDITOR)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("&Edit View");

        menuItem.addSelectionListener(new EditViewListener(this));
    }

    /**
     * Not gated and not bound to a command id, matching the collection rename item.
     */
    private void addRenameViewItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Rena&me View...");
        menuItem.reserveImageSpace();
        menuItem.addSelectionListener(new ViewListener(this));
    }

    /**
     * Bound to the collection drop command, the same id the collection drop item uses.
     */
    private void addDropViewItem(Menu menu, NodeState vState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("D&rop " + noun("View", vState.multiSelect == false));
        menuItem.reserveImageSpace();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_DROP);
        menuItem.addSelectionListener(new WindowActionListener(this));
    }

    /**
     * Same two-level gating as the other tool items.
     */
    private void addReschemaItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.RESCHEMA)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Reschema...");
        menuItem.setImage(IconFactory.get(IconName.Reschema));
        menuItem.addSelectionListener(new ReschemaListener2(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.RESCHEMA)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.RESCHEMA.minimumEnablingEdition().displayString());
        }

    }

    /**
     * objectType becomes the noun in the label, singular when one node is selected. For example,
     * "Collection" with a multi-selection goes to noun with false.
     */
    private void addDataMaskingItem(Menu menu, NodeState state, String objectType) {
        if (!AppInfo.isFeatureVisible(EditionFeature.DATA_MASKING)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Mask " + noun(objectType, state.multiSelect == false));
        menuItem.setImage(IconFactory.get(IconName.DataMasking));
        menuItem.addSelectionListener(new DataMaskingListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.DATA_MASKING)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.DATA_MASKING.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Gated on copying tree items, while dropping a bucket is gated on bucket management, so
     * either item can appear without the other.
     */
    private void addCopyBucketItem(Menu menu, NodeState bucket) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("&Copy " + noun("Bucket", bucket.multiSelect == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_GRIDFS_COPY);
        menuItem.addSelectionListener(new CopyBucketListener(this));
    }

    private void addDropBucketItem(Menu menu, NodeState alState) {
        if (!AppInfo.isFeatureVisible(EditionFeature.GRIDFS_BUCKET_MANAGEMENT)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("D&rop " + noun("Bucket", alState.multiSelect == false));
        menuItem.reserveImageSpace();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_GRIDFS_DROP);
        menuItem.addSelectionListener(new DropBucketListener(this));
    }

    /**
     * Always returns the item, since there is no feature gate.
     */
    private ToggleButton addNamedItem(Menu menu, String namedId) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText(namedId);
        menuItem.reserveImageSpace();
        menuItem.addSelectionListener(new ToolbarActionListener(this));
        return menuItem;
    }

    /**
     * Same gate, command id and label rule as addCopyCollectionItem, but it takes the node state
     * for the singular flag and uses a different listener.
     */
    private void addCopyCollectionNodeItem(Menu menu, NodeState collState) {
        if (!AppInfo.isFeatureVisible(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.reserveImageSpace();
        menuItem.setText("&Copy " + noun("Collection", collState.multiSelect == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_COPY);
        menuItem.addSelectionListener(new TreeActionListener(this));
    }

    /**
     * Same two-level gating as the other tool items.
     */
    private void addAnalyzeSchemaItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(EditionFeature.SCHEMA_EXPLORER)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("&Analyze Schema...");
        menuItem.setImage(IconFactory.get(IconName.SchemaExplorer));
        menuItem.addSelectionListener(new ShowDetailsFromHandlerListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.SCHEMA_EXPLORER)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Declared as MenuItem rather than ToggleButton and null when hidden. There is no edition
     * check, so a visible item is always enabled.
     */
    private MenuItem addIntelliShellItem(Menu menu, String label) {
        if (!AppInfo.isFeatureVisible(EditionFeature.INTELLISHELL)) {
            return null;
        }
        MenuItem menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText(label);
        menuItem.setImage(IconFactory.get(IconName.IntelliShell));

        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_FILE_OPEN_INTELLISHELL);
        menuItem.addSelectionListener(new ActiveEditorListener(this));
        return menuItem;
    }

    /**
     * Same two-level gating as addOpenSqlItem.
     */
    private void addSearchValuesItem(Menu root) {
        if (!AppInfo.isFeatureVisible(EditionFeature.VALUE_SEARCH)) {
            return;
        }

        ToggleButton mi = new ToggleButton(root, SWT.PUSH);
        mi.setImage(IconFactory.get(IconName.Search));

        mi.setText("Search in...");
        ActionIdBinder.bind(mi, CommandId.MAIN_MENU_FILE_OPEN_VALUESEARCH);
        mi.addSelectionListener(new SearchValuesListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.VALUE_SEARCH)) {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + EditionFeature.VALUE_SEARCH.minimumEnablingEdition().displayString());
        }

    }

    /**
     * Not gated by any feature and always enabled.
     */
    private void addAddDatabaseItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("&Add Database...");
        menuItem.reserveImageSpace();

        menuItem.addSelectionListener(new AddDatabaseListener(this));
    }

    private void addRefreshTreeItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Refres&h Selected Item");
        menuItem.reserveImageSpace();
        ActionIdBinder.bind(menuItem, CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        menuItem.addSelectionListener(new RefreshTreeListener(this));
    }
}
