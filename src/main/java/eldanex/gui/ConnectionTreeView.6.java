package eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.listeners.TreeListener;
import t3.eldanex.gui.panels.WidgetHolder;
import app.utils.AppInfo;
import app.utils.FeatureFlag;
import app.utils.FeatureFlags;
import app.utils.TextUtils;
import t3.utils.commands.ActionIdBinder;
import t3.utils.commands.CommandId;
import app.utils.connman.Connection2;
import app.utils.gui.ToggleButton;
import t3.utils.menus.MenuOwner;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import t3.utils.telemetry.Telemetry;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionNode2;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DirectNode;
import t3.utils.tree.DocumentNode;
import t3.utils.tree.HistoryNode;
import t3.utils.tree.IndexContainer;
import t3.utils.tree.IndexGroupNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.OpenableNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.TableDataSource;
import t3.utils.tree.TreeItemBase;
import t3.utils.tree.nodes.BucketsNode;
import t3.utils.tree.nodes.CollectionItemNode;
import t3.utils.tree.nodes.CollectionsNode;
import t3.utils.tree.nodes.RoleNode;
import t3.utils.tree.nodes.StoredFunctionsNode;
import t3.utils.tree.nodes.UserNode;
import t3.utils.tree.nodes.ViewsNode;
import t3.utils.widgets.ColorMenuHelper;

/**
 * Builds the context menu for the connection tree and keeps three listener sets. The sets are
 * LinkedHashSets, so each listener is held once and visited in the order it was added.
 */
public final class ConnectionTreeView extends TreeItemBase implements MenuOwner {

	final TabOpener appWindow;
	private final String edition = AppSettings.getInstance().getToolGroup(ToolbarSetting.GlobalToolbar);
	private Set<TreeListener> activeNodes = new LinkedHashSet<>();
	private Set<TreeListener> pendingNodes = new LinkedHashSet<>();
	private Set<TreeListener> queryListeners = new LinkedHashSet<>();

	private void addCopyCollectionsItem(Menu menu) {
		// Without the licence, nothing is added to the menu.
		if (!AppInfo.isLicensed(FeatureFlag.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.applyDefaults();
		item.setText("&Copy Collections");
		ActionIdBinder.bind(item, CommandId.MAIN_MENU_COLLECTION_COPY);
		item.addSelectionListener(new CopyCollectionsListener(this));
	}

	private void addActionItem(Menu menu, String name, boolean enabled) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText(name);
		item.applyDefaults();
		item.setEnabled(enabled);
		item.addSelectionListener(new ActionItemSelectionListener(this));
	}

	private void addCopyDatabaseItem(Menu menu, NodeState state) {
		if (!AppInfo.isLicensed(FeatureFlag.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.applyDefaults();
		item.setText("Copy " + TextUtils.choose("Database", !state.plural));
		ActionIdBinder.bind(item, CommandId.MAIN_MENU_DATABASE_COPY_DATABASES);
		item.setEnabled(!state.locked);
		item.addSelectionListener(new CopyDatabasesListener(this));
	}

	private void addCopyAllCollectionsItem(Menu menu, NodeState state) {
		if (!AppInfo.isLicensed(FeatureFlag.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.applyDefaults();
		item.setText("&Copy All Collections/Views/Buckets");
		item.setEnabled(!state.locked);
		item.addSelectionListener(new CopyAllItemsListener(this));
	}

	private void addCopyViewsItem(Menu menu) {
		if (!AppInfo.isLicensed(FeatureFlag.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.applyDefaults();
		item.setText("&Copy Views");
		ActionIdBinder.bind(item, CommandId.MAIN_MENU_COLLECTION_COPY);
		item.addSelectionListener(new CopyViewsListener(this));
	}

	private void addCopyBucketsItem(Menu menu) {
		if (!AppInfo.isLicensed(FeatureFlag.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.applyDefaults();
		item.setText("&Copy Bucket(s)");
		ActionIdBinder.bind(item, CommandId.MAIN_MENU_GRIDFS_COPY);
		item.addSelectionListener(new CopyBucketsListener(this));
	}

	private void addAddBucketItem(Menu menu) {
		if (!AppInfo.isLicensed(FeatureFlag.GRIDFS_BUCKET_MANAGEMENT)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add Bucket...");
		item.applyDefaults();
		item.addSelectionListener(new AddBucketListener(this));
	}

	private void addDropIndexItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Drop " + (state.plural ? "Indexes" : "Index"));
		ActionIdBinder.bind(item, CommandId.MAIN_MENU_INDEX_DROP);
		item.applyDefaults();
		item.addSelectionListener(new DropIndexListener(this));
	}

	private void addToggleIndexItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		// The label follows the node's current visibility, and the listener receives the same
		// state.
		if (state.visible) {
			item.setText("&Hide Index");
		} else {
			item.setText("&Unhide Index");
		}
		item.applyDefaults();
		item.addSelectionListener(new ToggleIndexVisibilityListener(this, state));
	}

	/**
	 * The item is returned so that the caller can change it after creation.
	 */
	private ToggleButton addEditIndexItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit Index");
		item.applyDefaults();
		ActionIdBinder.bind(item, CommandId.MAIN_MENU_INDEX_EDIT);
		item.addSelectionListener(new EditIndexListener(this));
		return item;
	}

	private ToggleButton addTextItem(Menu menu, String text) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText(text);
		item.applyDefaults();
		item.addSelectionListener(new TextItemSelectionListener(this));
		return item;
	}

	private void addCopyIndexItem(Menu menu, NodeState state) {
		if (!AppInfo.isLicensed(FeatureFlag.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.applyDefaults();
		item.setText("Copy " + (state.plural ? "&Indexes" : "&Index"));
		ActionIdBinder.bind(item, CommandId.MAIN_MENU_INDEX_COPY);
		item.addSelectionListener(new CopyIndexListener(this));
	}

	private void addOpenDirectConnectionItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("Open Direct Connection");
		item.applyDefaults();
		item.addSelectionListener(new OpenDirectConnectionListener(this));
	}

	private void addAddStoredFunctionItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add Stored Function");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelection()));
	}

	private void addRemoveFunctionItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Remove " + TextUtils.choose("Function", !state.plural) + "...");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeSelectedFunctions()));
	}

	private void addRenameFunctionItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("Re&name Function");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> renameSelectedFunction()));
	}

	private ToggleButton addEditFunctionItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit " + TextUtils.choose("Function", !state.plural));
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeSelectedItems()));
		return item;
	}

	private void addAddUserItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add User...");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editSelectedTablePermissions()));
	}

	private void addDropUserItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Drop " + TextUtils.choose("User", !state.plural) + "...");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dropSelectedUsers()));
	}

	private void addEditUserItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit User...");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editSelectedUserPermissions()));
	}

	private ToggleButton addShowUserItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.applyDefaults();
		item.setText("Show &" + TextUtils.choose("User", !state.plural));
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openSelected2()));
		return item;
	}

	private void addAddRoleItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add Role...");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addNewRole()));
	}

	private void addRemoveRoleItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Remove " + TextUtils.choose("Role", !state.plural) + "...");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeSelectedRoles()));
	}

	private void addEditRoleItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit/View Role...");
		item.applyDefaults();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editSelectedRole()));
	}

	private ToggleButton addShowRoleItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.applyDefaults();
		item.setText("Show &" + TextUtils.choose("Role", !state.plural));
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openSelected2()));
		return item;
	}

	private void addSqlMigrationMenu(Menu menu, NodeState state, boolean separator1, boolean separator2) {
		// The method returns before the first separator when neither migration direction applies
		// or the feature is unlicensed, so it leaves no separator behind.
		boolean canMigrate = state.canMigrateToSql || state.canMigrateFromSql;
		if (!canMigrate) { return; }

		if (!AppInfo.isLicensed(FeatureFlag.SQL_MIGRATION)) { return; }
		// separator
		if (separator1) { new MenuItem(menu, SWT.SEPARATOR); }
		// contained menu
		ToggleButton containerMigration = new ToggleButton(menu, SWT.CASCADE);
		containerMigration.applyDefaults();
		containerMigration.setText("&SQL Migration");
		// In this case the cascade stays visible but disabled, with a tooltip. The submenu is
		// still built beneath it.
		if (edition.equals("B") && !AppInfo.hasFeature(FeatureFlag.SQL_MIGRATION)) {
			containerMigration.setEnabled(false);
			containerMigration.setToolTipText("This tool is available from Studio 3T " + FeatureFlag.SQL_MIGRATION.minimumEnablingEdition().displayString());
		}
		Menu migrationMenu = new Menu(menu);
		containerMigration.setMenu(migrationMenu);
		ToggleButton migrateSQLBtn = new ToggleButton(migrationMenu, SWT.NONE);
		migrateSQLBtn.applyDefaults();
		migrateSQLBtn.setText("SQL \u2192" + " MongoDB Migration");
		migrateSQLBtn.addSelectionListener(new SqlToMongoMigrationListener(this));
		migrateSQLBtn.setEnabled(state.canMigrateToSql);
		ToggleButton migrateMongoBtn = new ToggleButton(migrationMenu, SWT.NONE);
		migrateMongoBtn.applyDefaults();
		migrateMongoBtn.setText("MongoDB \u2192" + " SQL Migration");
		migrateMongoBtn.addSelectionListener(new MongoToSqlMigrationListener(this));
		migrateMongoBtn.setEnabled(state.canMigrateFromSql);
		// separator
		if (separator2) { new MenuItem(menu, SWT.SEPARATOR); }
	}

	private void addItemMenu(Menu menu, NodeState state, boolean separator1, boolean separator2) {
		Object selected = getSingleSelected();

		// Nothing is added unless a single ConnectionNode2 is selected with a non-system
		// connection. These checks come before the separator, so no stray separator appears.
		if (!(selected instanceof ConnectionNode2)) { return; }
		ConnectionNode2 node = (ConnectionNode2)selected;
		Connection2 conn = node.getConnection();
		if (conn == null || conn.isSystemConnection()) { return; }
		// separator
		if (separator1) { new MenuItem(menu, SWT.SEPARATOR); }
		// starred item
		if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
			ToggleButton addToStarredBtn = new ToggleButton(menu, SWT.PUSH);
			// getStarred may be null, which counts as not starred.
			addToStarredBtn.setText(node.getStarred() != null && node.getStarred() ? "Remove from Starred" : "Add to Starred");
			addToStarredBtn.applyDefaults();
			addToStarredBtn.addSelectionListener(new ToggleStarredListener(this, node));
		}
		// aliases/annotations
		ToggleButton containerAliases = new ToggleButton(menu, SWT.CASCADE);
		containerAliases.applyDefaults();
		containerAliases.setText("Aliases / Notes");
		Menu aliasesMenu = new Menu(menu);
		containerAliases.setMenu(aliasesMenu);
		// Aliases and notes are never offered for a ConnectionNode itself, only for nodes below
		// it.
		if (FeatureFlags.ITEM_ALIASES.isEnabled() && !(selected instanceof ConnectionNode) && AppInfo.isLicensed(FeatureFlag.ITEM_ALIAS)) {
			// aliases
			ToggleButton addAlias = new ToggleButton(aliasesMenu, SWT.PUSH);
			addAlias.setText(node.getAlias() == null ? "Add Alias" : "Edit Alias");
			addAlias.applyDefaults();
			addAlias.addSelectionListener(new EditAliasListener(this, node));
			// Remove and Copy appear only when an alias already exists.
			if (node.getAlias() != null) {
				ToggleButton removeAlias = new ToggleButton(aliasesMenu, SWT.PUSH);
				removeAlias.setText("Remove Alias");
				removeAlias.applyDefaults();
				removeAlias.addSelectionListener(new RemoveAliasListener(this));
				addRunnableItem(aliasesMenu, "Copy Alias", this::copyAlias);
			}
		}
		if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled() && !(selected instanceof ConnectionNode) && AppInfo.isLicensed(FeatureFlag.ITEM_ANNOTATIONS)) {
			// annotation
			ToggleButton addAnnotation = new ToggleButton(aliasesMenu, SWT.PUSH);
			addAnnotation.setText(node.getAnnotation() == null ? "Add Note" : "Edit Note");
			addAnnotation.applyDefaults();
			addAnnotation.addSelectionListener(new EditNoteListener(this, node));
			if (node.getAnnotation() != null) {
				ToggleButton removeAnnotation = new ToggleButton(aliasesMenu, SWT.PUSH);
				removeAnnotation.setText("Remove Note");
				removeAnnotation.applyDefaults();
				removeAnnotation.addSelectionListener(new RemoveNoteListener(this));
				addRunnableItem(aliasesMenu, "Copy Note", this::copyAnnotations);
			}
		}
		if (FeatureFlags.ITEM_LABELS.isEnabled()) {
			ToggleButton addLabels = new ToggleButton(aliasesMenu, SWT.PUSH);
			addLabels.setText("Add Labels");
			addLabels.applyDefaults();
			addLabels.addSelectionListener(new AddLabelsListener(this));
		}

		// For example, with aliases, notes and labels all switched off, the empty "Aliases /
		// Notes" entry is removed.
		if (aliasesMenu.getItemCount() == 0) {
			containerAliases.dispose();
		}
		// separator
		if (separator2) { new MenuItem(menu, SWT.SEPARATOR); }
	}

	@Override
	protected void populateMenu(Menu menu) {
		{
			// The same Menu is filled again on each call, so old items are disposed first; without
			// this, items from earlier selections would pile up.
			for (MenuItem item : menu.getItems()) { item.dispose(); }
		}
		Object[] ss = getSelectedData();
		// With nothing selected, only the connect items are offered before the global actions
		// below.
		if (ss == null || ss.length == 0) {
			addConnectMenuItems(menu);
		} else {
			// Only the first selected element picks the node-specific items, even when several
			// nodes are selected. It must be a ConnectionNode2, or this cast throws.
			ConnectionNode2 connNode = (ConnectionNode2)ss[0];

			// The first matching type wins. A node that implements several of these types gets the
			// menu of the earliest check, so reordering this chain changes which menu such nodes
			// show.
			if (connNode instanceof IndexContainer) {
				addIndexMenuItems(menu);
			} else if (connNode instanceof CollectionNode) {
				addCollectionMenuItems(menu);
			} else if (connNode instanceof DatabaseNode) {
				addDatabaseMenuItems(menu);
			} else if (connNode instanceof ConnectionNode) {
				populateDatabaseMenu(menu);
			} else if (connNode instanceof TableDataSource) {
				addCollectionViewMenuItems(menu);
			} else if (connNode instanceof IndexGroupNode) {
				populateIndexMenu(menu);
			} else if (connNode instanceof DocumentNode) {
				populateDocumentMenu(menu);
			} else if (connNode instanceof DirectNode) {
				populateDirectMenu(menu);
			} else if (connNode instanceof CollectionItemNode) {
				populateCollectionItemMenu(menu);
			} else if (connNode instanceof CollectionsNode) {
				populateCollectionsMenu(menu);
			} else if (connNode instanceof ViewsNode) {
				populateViewsMenu(menu);
			} else if (connNode instanceof BucketsNode) {
				populateBucketsMenu(menu);
			} else if (connNode instanceof BucketNode) {
				addBucketMenuItems(menu);
			} else if (connNode instanceof StoredFunctionsNode) {
				populateStoredFunctionMenu(menu);
			} else if (connNode instanceof OpenableNode) {
				populateOpenableMenu(menu);
			} else if (connNode instanceof UserNode) {
				populateUserMenu(menu);
			} else if (connNode instanceof CollectionNode2) {
				populateItemMenu(menu);
			} else if (connNode instanceof RoleNode) {
				populateRoleMenu(menu);
			} else if (connNode instanceof SelectableNode) {
				populateSelectableMenu(menu);
			} else if (connNode instanceof HistoryNode) {
				HistoryNode hist = (HistoryNode)connNode;
				ToggleButton viewItem = new ToggleButton(menu, SWT.NONE);
				viewItem.setText("Open Collection History");
				viewItem.applyDefaults();
				viewItem.addSelectionListener(new OpenCollectionHistoryListener(this, hist));
			}
		}

		// global actions
		List<Connection2> connList = getConnections();
		// Nodes are reduced to their connections, and DirectNode entries are left out. Because
		// this is a Set, several nodes of one connection count once; for example, two collections
		// of the same connection give a size of 1.
		Set<Connection2> selectedConns =
			Arrays.stream(ss)
				.filter(ConnectionNode2.class::isInstance)
				.map(ConnectionNode2.class::cast)
				.filter(node -> !(node instanceof DirectNode))
				.map(ConnectionNode2::getConnection)
				.collect(Collectors.toSet());
		// refresh all connections
		ToggleButton refreshAll = new ToggleButton(menu, SWT.NONE);
		refreshAll.setText("&Refresh All");
		refreshAll.applyDefaults();
		refreshAll.setEnabled(!connList.isEmpty());
		ActionIdBinder.bind(refreshAll, CommandId.CONNECTION_TREE_REFRESH_ALL);
		refreshAll.addSelectionListener(new RefreshAllListener(this));

		// The colour menu is offered only when at least one selected node belongs to a connection.
		if (AppInfo.isLicensed(FeatureFlag.CONNECTION_COLORING) && !selectedConns.isEmpty()) {
			// Add colour item
			ColorMenuHelper.addColorMenu(
				menu, color -> {
					// The licence is checked again, with the shell, at the moment a colour is
					// picked, not only when the menu is built.
					if (!AppInfo.isLicensed(menu.getShell(), FeatureFlag.CONNECTION_COLORING)) {
						return;
					}
					Telemetry.INSTANCE.logColorCodeConnection();
					for (Object element : ss) {
						((ConnectionNode2)element).setColor(color);
					}
					// re-apply colouring
					viewer.refresh();
					// Tabs are disposed and then refreshed so that they are drawn again after the
					// colour change.
					appWindow.disposeTabs();
					appWindow.refreshTabs();
				}, () -> {
					Color color = null;
					// With exactly one selected node, the picker starts from that node's colour.
					// Otherwise, or when that node has no colour, it falls back to the tree
					// foreground.
					if (ss.length == 1) {
						// match colour if there's only one selected
						color = ((ConnectionNode2)getSelectedData()[0]).getColor();
					}
					if (color == null) {
						color = colors.getForeground();
					}
					return color;
				}, "Same as parent");
		}

		new MenuItem(menu, SWT.SEPARATOR);

		// disconnect selected items
		ToggleButton disconnectSelected = new ToggleButton(menu, SWT.NONE);
		// The label depends on the number of distinct connections, not nodes. Three nodes from one
		// connection still read "Disconnect".
		disconnectSelected.setText(selectedConns.size() == 1 ? "Disconnect" : "Disconnect Selected");
		disconnectSelected.applyDefaults();
		disconnectSelected.setEnabled(!selectedConns.isEmpty());
		ActionIdBinder.bind(disconnectSelected, CommandId.CONNECTION_TREE_DISCONNECT);
		disconnectSelected.addSelectionListener(new DisconnectSelectedListener(this));
		// disconnect other items
		ToggleButton disconnectOthers = new ToggleButton(menu, SWT.NONE);
		disconnectOthers.setText("Disconnect Others");
		disconnectOthers.applyDefaults();
		// Enabled only when some connections, but not all, are selected. For example, with 3
		// connections open and 1 selected it is enabled; with all 3 selected there are no others,
		// so it is disabled.
		disconnectOthers.setEnabled(selectedConns.size() > 0 && selectedConns.size() < connList.size());
		// Receives the connection list and selection taken when this menu was built.
		disconnectOthers.addSelectionListener(new DisconnectOthersListener(this, connList, selectedConns));

		// disconnect all
		ToggleButton disconnectAll = new ToggleButton(menu, SWT.NONE);
		disconnectAll.setText("Disconnect All");
		disconnectAll.applyDefaults();
		disconnectAll.setEnabled(!connList.isEmpty());
		disconnectAll.addSelectionListener(new DisconnectAllListener(this, connList));
	}

	/**
	 * The selection is applied first, then the listeners are refreshed.
	 */
	final void refreshState() {
		applySelection(getSelectedData());
		refreshListeners();
	}

	/**
	 * Active listeners are refreshed before pending ones. The connection list is fetched again for
	 * each listener.
	 */
	private void refreshListeners() {
		// refresh active listeners
		for (TreeListener lstnr : activeNodes) {
			lstnr.refresh(getConnections());
		}
		// refresh pending listeners
		for (TreeListener lstnr : pendingNodes) {
			lstnr.refresh(getConnections());
		}
	}

	public void onModelChanged() {
		refreshListeners();
	}

	/**
	 * A listener is a candidate when findIndex returns -1 for this connection and data source. All
	 * candidates are gathered from both sets before any widget is disposed.
	 */
	public void disposeViews(Connection2 conn, String ds) {
		List<TreeListener> candidates = new ArrayList<>();
		// collect listeners that no longer find the connection and data source
		for (TreeListener lstnr : activeNodes) {
			if (lstnr.findIndex(conn, ds) == -1) {
				candidates.add(lstnr);
			}
		}
		for (TreeListener lstnr : pendingNodes) {
			if (lstnr.findIndex(conn, ds) == -1) {
				candidates.add(lstnr);
			}
		}

		// Only AggregationComposite and WidgetHolder listeners own a widget to dispose. Other
		// candidates are left untouched.
		for (TreeListener lstnr : candidates) {
			if (lstnr instanceof AggregationComposite) {
				((AggregationComposite)lstnr).getWidget().dispose();
			} else if (lstnr instanceof WidgetHolder) {
				((WidgetHolder)lstnr).getWidget().dispose();
			}
		}
	}

	/**
	 * Only query listeners are told; active and pending listeners are not notified here.
	 */
	public void notifyChange(Connection2 conn, DatabaseNode dbNode, NamedDataSource ds, String db) {
		for (TreeListener lstnr : queryListeners) {
			lstnr.notifyChange(conn, dbNode, ds, db);
		}
	}
}
