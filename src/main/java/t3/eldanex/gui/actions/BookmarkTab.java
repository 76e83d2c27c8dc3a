/*
 * Builds the bookmark view in two parts. The top is a row with a primary toolbar and a secondary
 * toolbar that holds the info toggle. Below it, an ActionHandler tree and a QueryResultsDialog
 * share a SplitPane. The tree drives the view through two callbacks: showSelectedItem fills the
 * info pane with the selected node, and updateButtonStates enables toolbar buttons from a
 * SelectionState. The team-sharing flag decides whether the shared-folder button, info toggle and
 * info pane exist, and setSharingEnabled adds or disposes them at runtime. The only persisted
 * state is the info-pane visibility, which saveState writes as "showInfoPane" and the state
 * constructor reapplies.
 */
package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import app.sharing.BookmarkableItem;
import app.sharing.MenuBuilder;
import app.sharing.QueryNode;
import app.utils.ConnectionSelectedAction;
import app.utils.FeatureFlags;
import app.utils.Refreshable;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.StatefulView;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * A view consisting of the query bookmark tree and toolbar.
 */
public class BookmarkTab extends ItemHandler implements ConnectionSelectedAction, StatefulView, Refreshable {

	/**
	 * Static, so it is loaded once when the class initialises and shared by every tab instance.
	 */
	private static final Image openIcon = IconFactory.getImage(IconName.Open);

	private final QueryResultsDialog infoPane;
	private final SplitPane splitter;
	private ToolItem newQueryItem, newSharedFolderItem, newFolderItem;
	ToolItem loadItem;
	private ToolItem quickEditItem, deleteItem, duplicateItem, infoItem;

	private ToolBar secondaryToolBar;
	ToolBar toolBar;

	/**
	 * Holds widgets that setSharingEnabled(false) disposes together with the shared-folder button.
	 * It is replaced with a new empty list each time that button is created.
	 */
	private List sharedFolderItems = new ArrayList<>();

	/**
	 * Starts hidden. The constructor applies this value to the new pane, and toggleInfoPane is the
	 * only method here that flips it.
	 */
	protected boolean infoPaneVisible = false;

	/**
	 * Package-visible because QueryManagerListener reads it. It is null until createTree runs, and
	 * methods that run later still guard against null.
	 */
	ActionHandler bookmarkTree;
	
	private static final String TAB_NAME = "BookmarkTab";

	/**
	 * The factory calls updateState only after the constructor has built every widget.
	 */
	public static BookmarkTab create(Composite parent) {
		BookmarkTab view = new BookmarkTab(parent);
		view.updateState();
		return view;
	}

	public BookmarkTab(Composite comp) {
		super(comp, SWT.NONE);

		setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		setLayout(GridLayoutBuilder.create().build());

		buildToolbar(this);

		WidgetUtils.installDefaults(this);

		Composite paneContainer = new Composite(this, SWT.NONE);
		paneContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		paneContainer.setLayout(GridLayoutBuilder.create().spacing(8, 8).margins(0, 5).build());

		Composite treeContainer = new Composite(paneContainer, SWT.NONE);
		treeContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		treeContainer.setLayout(GridLayoutBuilder.noMargins().numColumns(3).spacing(0, 0).margins(-1, 0).build());

		// The splitter must exist before createTree runs, because ActionHandler receives it as its
		// parent pane.
		this.splitter = new SplitPane(paneContainer, SWT.HORIZONTAL);
		this.splitter.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		this.splitter.setSashWidth(WidgetUtils.dpToPx(8));

		createTree(treeContainer);

		infoPane = new QueryResultsDialog(splitter);
		infoPane.setVisible(infoPaneVisible);

		// The weights array has one entry per pane. With only one child it gets all the width;
		// with two, the split is 70/30.
		if (this.splitter.getChildren().length == 1)
			this.splitter.setWeights(new int[] { 100 });
		else
			this.splitter.setWeights(new int[] { 70, 30 });
	}

	/**
	 * Restores a saved tab. The field starts false, so a saved true causes exactly one toggle and
	 * a saved false causes none. The toggle is also skipped when team sharing is off.
	 */
	BookmarkTab(BookmarkTabState state, ArgumentMap arguments) {
		this((Composite)arguments.get("parent"));

		if (state.get("showInfoPane") != null) {
			boolean value = (Boolean)state.get("showInfoPane");
			if (FeatureFlags.TEAM_SHARING.isEnabled() && value != infoPaneVisible)
				toggleInfoPane();
		}
	}

	/**
	 * The two-column row lets the primary toolbar grab the spare width, while the secondary
	 * toolbar is pushed to the trailing edge.
	 */
	private void buildToolbar(Composite composite) {
		Composite rowPane = new Composite(composite, SWT.NONE);
		rowPane.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		rowPane.setLayout(GridLayoutBuilder.create().numColumns(2).spacing(8, 5).build());

		this.toolBar = (ToolBar) WidgetFactory.TOOLBAR_FACTORY.create(rowPane);
		this.toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		ensureSharedFolderItem();

		this.newQueryItem = new ToolItem(this.toolBar, SWT.PUSH);
		this.newQueryItem.setImage(IconFactory.getImage(IconName.NewQueryIcon));
		this.newQueryItem.setText("New query");
		this.newQueryItem.addSelectionListener(new NewQueryButtonListener(this));

		ActionIdBinder.bindToolItemWithHint(
				this.newQueryItem,
				"Add a new query",
				CommandId.BOOKMARK_NEW_QUERY,
				"");

		this.newFolderItem = new ToolItem(this.toolBar, SWT.PUSH);
		this.newFolderItem.setImage(IconFactory.getImage(IconName.NewBookmarkFolder));
		this.newFolderItem.setText("New folder");
		this.newFolderItem.addSelectionListener(new LockItemListener(this));

		ActionIdBinder.bindToolItemWithHint(
				this.newFolderItem,
				"Add a new folder",
				CommandId.BOOKMARK_NEW_FOLDER,
				"");

		WidgetUtils.addSeparator(this.toolBar);
		this.loadItem = new ToolItem(this.toolBar, SWT.PUSH);
		this.loadItem.setImage(openIcon);
		this.loadItem.setText("Load");
		this.loadItem.addSelectionListener(new RefreshSelectionListener(this));

		ActionIdBinder.bindToolItemWithHint(
				this.loadItem,
				"Load the selected query",
				CommandId.BOOKMARK_OPEN_QUERY,
				"");

		this.quickEditItem = new ToolItem(this.toolBar, SWT.PUSH);
		this.quickEditItem.setImage(IconFactory.getImage(IconName.Edit));
		this.quickEditItem.setText("Quick edit");
		this.quickEditItem.addSelectionListener(new QuickEditListener(this));

		ActionIdBinder.bindToolItemWithHint(
				this.quickEditItem,
				"Quick edit the selected query",
				CommandId.BOOKMARK_EDIT_QUERY,
				"");

		this.duplicateItem = new ToolItem(this.toolBar, SWT.PUSH);
		this.duplicateItem.setImage(IconFactory.getImage(IconName.Duplicate));
		this.duplicateItem.setText("Duplicate");
		this.duplicateItem.addSelectionListener(new DuplicateItemsListener(this));

		ActionIdBinder.bindToolItemWithHint(
				this.duplicateItem,
				"Duplicate all selected queries and folders",
				CommandId.BOOKMARK_DUPLICATE,
				"");

		this.deleteItem = new ToolItem(this.toolBar, SWT.PUSH);
		this.deleteItem.setImage(IconFactory.getImage(IconName.Delete));
		this.deleteItem.setText("Delete");
		this.deleteItem.addSelectionListener(new DeleteItemsListener(this));

		ActionIdBinder.bindToolItemWithHint(
				this.deleteItem,
				"Delete selected folder and queries",
				CommandId.BOOKMARK_DELETE,
				"");

		this.secondaryToolBar = (ToolBar) WidgetFactory.TOOLBAR_FACTORY.create(rowPane);
		this.secondaryToolBar.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).indent(0, 5).build());
		this.secondaryToolBar.setLayout(GridLayoutBuilder.noMargins().build());

		addInfoItem();
	}

	@Override
	public void onClose() {
		if (!WidgetUtils.isNullOrDisposed(bookmarkTree)) {
			bookmarkTree.close();
		}
	}

	/**
	 * Safe to call repeatedly: it returns early while the button is still live. The button is
	 * inserted at index 0, so it sits first in the toolbar even when it is re-created after the
	 * other items exist.
	 */
	private void ensureSharedFolderItem() {
		if (!WidgetUtils.isNullOrDisposed(newSharedFolderItem)) {
			// nothing to do
			return;
		}

		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			sharedFolderItems = new ArrayList<>();
			newSharedFolderItem = new ToolItem(this.toolBar, SWT.PUSH, 0);
			newSharedFolderItem.setImage(IconFactory.getImage(IconName.TeamSharingAddFolder));
			newSharedFolderItem.setText("New shared folder");
			newSharedFolderItem.addSelectionListener(new QueryManagerListener(this));
		}
	}

	private void addInfoItem() {
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			infoItem = new ToolItem(secondaryToolBar, SWT.PUSH);
			infoItem.setImage(IconFactory.getImage(IconName.Info));
			infoItem.setText(infoPaneVisible ? "Hide info pane" : "Show info pane");
			infoItem.addSelectionListener(new RefreshListener(this));
		}
	}

	/**
	 * When sharing is on, a missing toggle or pane is rebuilt and shown with the current flag.
	 * When sharing is off, the toggle is disposed and the pane hidden, but infoPaneVisible keeps
	 * its value.
	 */
	private void updateInfoItem(boolean teamSharingEnabled) {
		if (teamSharingEnabled) {
			if (WidgetUtils.isNullOrDisposed(infoItem) || WidgetUtils.isNullOrDisposed(infoPane)) {
				addInfoItem();
				infoPane.setVisible(infoPaneVisible);
			}
		} else {
			// infoItem exists only if team sharing was enabled when it was built.
			if (!WidgetUtils.isNullOrDisposed(infoItem)) {
				infoItem.dispose();
			}
			infoPane.setVisible(false);
		}
	}

	/**
	 * Runs in a fixed order: first the shared-folder widgets, then the info toggle and pane, then
	 * the tree, and finally a relayout of the splitter.
	 */
	public void setSharingEnabled(boolean enabled) {
		if (!enabled) {
			if (!WidgetUtils.isNullOrDisposed(newSharedFolderItem)) {
				newSharedFolderItem.dispose();
			}
			sharedFolderItems.forEach((Consumer<Widget>) item -> {
				if (!WidgetUtils.isNullOrDisposed(item)) {
					item.dispose();
				}
			});
		} else {
			ensureSharedFolderItem();
		}
		updateInfoItem(enabled);
		bookmarkTree.setSharingEnabled(enabled);
		splitter.layout(true);
	}

	/**
	 * Example: one query selected means single, no folder and not all folders. Load, Duplicate and
	 * Delete are enabled, Quick edit also needs allOwned, and New query and New folder stay
	 * disabled. With one folder selected the reverse holds: only New query and New folder are
	 * enabled.
	 */
	private void updateButtonStates(SelectionState selectionState) {
		WidgetUtils.setEnabled(newSharedFolderItem, FeatureFlags.TEAM_SHARING.isEnabled());

		boolean singleNonFolder = selectionState.singleSelected && !selectionState.anyFolderSelected;

		WidgetUtils.setEnabled(newQueryItem,
				selectionState.singleSelected
						&&
						(selectionState.allFolders)
		);

		WidgetUtils.setEnabled(newFolderItem,
				selectionState.singleSelected
						&&
						(selectionState.allFolders));

		WidgetUtils.setEnabled(loadItem,
				selectionState.singleSelected
						&&
						!selectionState.anyFolderSelected
						&&
						!selectionState.allFolders
		);

		WidgetUtils.setEnabled(quickEditItem,
				singleNonFolder
						&&
						(selectionState.allOwned || selectionState.allFolders)
		);

		WidgetUtils.setEnabled(duplicateItem,
				selectionState.anySelected
						&&
						!selectionState.anyFolderSelected
		);

		WidgetUtils.setEnabled(deleteItem,
				selectionState.anySelected
						&&
						(
								!selectionState.anyFolderSelected
						)

		);
	}

	/**
	 * Selection changes reach showSelectedItem, and button state reaches updateButtonStates. The
	 * last callback is a no-op.
	 */
	private void createTree(Composite composite) {
		bookmarkTree = new ActionHandler(
				this,
				splitter,
				composite,
				(Consumer<MenuBuilder>) this::showSelectedItem,
				(Consumer<SelectionState>) this::updateButtonStates,
				null,
				(Consumer<Void>) v -> {});
	}

	/**
	 * Drawing is suspended so the pane, label and layout change together. The finally block
	 * restores redraw and calls updateState even if a step throws.
	 */
	public void toggleInfoPane() {
		if (infoPane == null) return;
		splitter.setRedraw(false);
		try {
			infoPaneVisible = !infoPaneVisible;
			if (infoPaneVisible && FeatureFlags.TEAM_SHARING.isEnabled()) {
				updateInfoItem(FeatureFlags.TEAM_SHARING.isEnabled());
			}
			if (!WidgetUtils.isNullOrDisposed(infoItem)) {
				infoItem.setText(infoPaneVisible ? "Hide info pane" : "Show info pane");
			}
			// The toolbar's grandparent is this tab, so changing the toggle's label relays out the
			// whole view.
			infoItem.getParent().getParent().layout(true, true);
			infoPane.setVisible(infoPaneVisible);

			if (infoPaneVisible && bookmarkTree != null) {
				// showSelectedItem ignores selections while the pane is hidden, so the current
				// selection is pushed again once the pane is shown.
				showSelectedItem(bookmarkTree.getSelection());
			}
			splitter.layout(true, true);
		} finally {
			splitter.setRedraw(true);
			updateState();
		}
	}

	/**
	 * A null selection is not a BookmarkableItem, so it goes to showItemInfo, which clears the
	 * pane title.
	 */
	private void showSelectedItem(MenuBuilder selection) {
		if (!infoPaneVisible || infoPane == null)
			return;

		if (selection instanceof BookmarkableItem)
			showQueryInfo((BookmarkableItem) selection);
		else showItemInfo(selection);
	}

	/**
	 * Unlike showQueryInfo, this runs through runOnUiThread. Non-QueryNode selections get an empty
	 * title.
	 */
	private void showItemInfo(MenuBuilder selection) {
		WidgetUtils.runOnUiThread(WidgetUtils.getDisplay(), () -> {
			splitter.setRedraw(false);
			try {
				if (selection instanceof QueryNode) {
					QueryNode query = (QueryNode) selection;
					infoPane.setQueryNode(query);
					infoPane.showFor(query);
				} else {
					infoPane.setTitle("");
				}

				splitter.layout(true, true);
			} finally {
				splitter.setRedraw(true);
			}
		});
	}

	/**
	 * The bookmark is set on the pane before showFor is called, and only the splitter's direct
	 * layout is refreshed.
	 */
	private void showQueryInfo(BookmarkableItem query) {
		splitter.setRedraw(false);
		try {
			infoPane.showBookmark(query);
			infoPane.showFor(query);
			splitter.layout(true);
		} finally {
			splitter.setRedraw(true);
		}
	}

	@Override
	public void refresh() {}

	/** Reads the saved queries again, for example when the tab is brought to the front. */
	public void refreshBookmarks() {
		// Reloads the saved queries in the tree, or does nothing when the tree has not been
		// created.
		if (bookmarkTree != null) {
			bookmarkTree.reload();
		}
	}

	public boolean isInfoPaneVisible() {
		return this.infoPaneVisible;
	}

	public void revealQuery(BookmarkableItem item) {
		if (bookmarkTree == null) return;
		bookmarkTree.reveal(item);
	}

	public static String getSubordinateStateKey() {
		return "bookmarkTab";
	}

	/**
	 * Only the info-pane flag is written. The state constructor reads it back under the same key.
	 */
	public BookmarkTabState saveState() {
		BookmarkTabState state = new BookmarkTabState();
		state.put("showInfoPane", this.infoPaneVisible);
		return state;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public DocumentNode getState() {
		return this.saveState();
	}
}
