package app.sharing;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.items.ItemKind;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.actions.ActionIdBinder;
import t3.utils.keys.KeyBindings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ViewerSelectionUtil;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * A base type for a sharing tree component.
 */
public abstract class SharingPanelBase extends Composite {
	protected final TabOpener appWindow;
	public final Tree tree;
	public final TreeViewer treeViewer;
	protected TreeModel contentProvider;
	private CompletableFuture loadFuture;
	
	/**
	 * Constructs a new instance
	 * 
	 * @param appWindow the application window
	 * @param parent the parent composite component
	 * @param widgetFactory the widget factory for creating the sharing tree
	 */
	public SharingPanelBase(TabOpener appWindow, Composite parent, WidgetFactory widgetFactory) {
		this(appWindow, parent, widgetFactory, null);
	}
	
	/**
	 * Constructs a new instance
	 * 
	 * @param appWindow the application window
	 * @param parent the parent composite component
	 * @param widgetFactory the widget factory for creating the sharing tree
	 * @param kind the kind of sharing trees
	 */
	public SharingPanelBase(TabOpener appWindow, Composite parent, WidgetFactory widgetFactory, ItemKind kind) {
		this(appWindow, parent, widgetFactory, kind, true);
	}
	
	/**
	 * Constructs a new instance
	 * 
	 * @param appWindow the application window
	 * @param parent the parent composite component
	 * @param widgetFactory the widget factory for creating the sharing tree
	 * @param kind the kind of sharing trees
	 * @param initiallyLoad flag indicating whether the content provider is applied and loaded on construction
	 */
	public SharingPanelBase(TabOpener appWindow, Composite parent, WidgetFactory widgetFactory, ItemKind kind, boolean initiallyLoad) {
		// Order matters here. The tree must exist before its viewer, and the content provider is
		// created after the viewer because the TreeModel receives it. The label provider is set
		// before any input can arrive.
		super(parent, SWT.NONE);
		this.appWindow = appWindow;
		this.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		this.setLayout(GridLayoutBuilder.create().build());
		this.tree = createTree(widgetFactory);
		this.treeViewer = createTreeViewer(tree);
		// Top-level elements are expanded when the input is set, but their children are not.
		this.treeViewer.setAutoExpandLevel(2);
		this.contentProvider = createContentProvider(kind);
		applyLabelProvider(createLabelProvider()); 
		// With initiallyLoad false the model is created but not attached. A subclass must call
		// applyContentProvider itself, and getLoadFuture stays null until it does.
		if (initiallyLoad) {
			applyContentProvider(contentProvider);
		}
		attachDragDrop(treeViewer);
		attachContextMenu(tree);
		addDoubleClickHandler();
		attachShortcuts(tree);
		treeViewer.addTreeListener(new ExpansionListener(this));
	}
	
	/**
	 * Triggers the content provider reloading.
	 */
	public void reloadContent() {
		// Reloads the model only; the viewer input is not set again here.
		this.contentProvider.reload();
	}
	
	protected Composite createContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		container.setLayout(GridLayoutBuilder.create().build());
		return container;
	}
	
	protected TreeViewer createTreeViewer(Tree tree) {
		return new TreeViewer(tree);
	}
	
	protected AppController getMongoContext() {
		return appWindow.getMongoService();
	}
	
	/**
	 * Creates the tree label provider
	 * 
	 * @return the tree label provider
	 */
	protected TreeLabelProvider createLabelProvider() {
		return new TreeLabelProvider();
	}
	
	/**
	 * Creates the tree model.
	 * 
	 * @param kind the resource kind
	 * 
	 * @return the tree model
	 */
	protected TreeModel createContentProvider(ItemKind kind) {
		return new TreeModel(appWindow, treeViewer, kind);
	}
	
	private Tree createTree(WidgetFactory widgetFactory) {
		// The tree sits in its own grabbing container rather than directly in this panel.
		final Composite container = createContainer(this);
		final Tree tree = (Tree) widgetFactory.createTree(container);
		tree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		return tree;
	}
	
	private void applyLabelProvider(TreeLabelProvider labelProvider) {
		this.treeViewer.setLabelProvider(labelProvider);
	}
	
	/**
	 * Applies the content provider contributing to this sharing tree panel.
	 * 
	 * @param contentProvider the content provider
	 */
	protected void applyContentProvider(TreeModel contentProvider) {
		// The content provider must be set before setInput. The input is only set after load()
		// completes, through runWhenReady on the tree.
		this.treeViewer.setContentProvider(contentProvider);
		
		// The viewer input is set once the content provider has loaded
		loadFuture = contentProvider.load().thenRun(
				() -> WidgetUtils.runWhenReady(tree, () -> this.treeViewer.setInput(contentProvider
						.getRootNodes()))).exceptionally(e -> {
							// Failures from loading or from setInput are logged and swallowed, so
							// loadFuture completes normally with null even then.
							Logger.error(e);
							return null;
						});
	}
	
	/**
	 * Gets the loading/refreshing future if any
	 * 
	 * @return the loading/refreshing future
	 */
	public CompletableFuture getLoadFuture() {
		// Null until applyContentProvider has run; each call to it replaces this future.
		return loadFuture;
	}
	
	private void attachDragDrop(TreeViewer viewer) {
		// Drag and drop both use plain text transfer and the same copy, move and default
		// operations.
		final Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
		final TreeViewHost dndSupport = new TreeViewHost(viewer);
		viewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT, transferTypes,
				dndSupport.createDragListener());

		viewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT, transferTypes, 
				dndSupport.createDropListener());
	}

	private void attachShortcuts(Tree tree) {
		// Each panel gets its own registry. Overrides of registerShortcuts should call super to
		// keep the expand, collapse and find bindings.
		final KeyBindings registry = new KeyBindings();
		registerShortcuts(tree, registry);
		KeyListenerFactory.install(tree, registry);
	}

	/**
	 * Registers the tree's keyboard shortcuts.
	 * By default, only those related to general actions are registered.
	 * 
	 * @param tree the current tree
	 * @param registry the shortcuts registry
	 */
	protected void registerShortcuts(Tree tree, KeyBindings registry) {
		registry.onCommand(CommandId.GENERAL_EXPAND_ALL)
			.perform(this::expandAllFolders);
		registry.onCommand(CommandId.GENERAL_COLLAPSE_ALL)
			.perform(this::collapseAllFolders);
		registry.onCommand(CommandId.FIND_REPLACE_OPEN_FIND)
			.perform(this::openFindReplace);
	}
	
	protected void openFindReplace() {
		// No-op in default sharing panel
	}

	/**
	 * Creates the context menu attached to the tree control
	 * 
	 * @param tree the tree control
	 */
	protected void attachContextMenu(Tree tree) {
		final Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
		tree.setMenu(menu);
		
		menu.addMenuListener(MenuListener.menuShownAdapter(
				e -> {
					// Items are disposed and rebuilt every time the menu shows, so they always
					// match the current selection. With nothing selected the menu stays empty.
					Arrays.stream(menu.getItems()).forEach(Widget::dispose);
					TreeItem[] selections = tree.getSelection();
					if (selections != null && selections.length != 0) {
						// Only the first selected item decides the menu content.
						final Object data = selections[0].getData();
						if (data instanceof MenuBuilder) {
							populateContextMenu(menu, (MenuBuilder) data);
						} else {
							Logger.error("Unknown element found in Query Manager: " + data);
						}
					}
				}));
	}
	
	/**
	 * Completes the context menu with specific entries depending on the menu item type.
	 * The default implementation is a no-op.
	 * 
	 * @param menu the context menu to complete
	 * @param selected the menu item the menu is relative to
	 */
	protected void populateContextMenu(Menu menu, MenuBuilder selected) {
		// No-op in default sharing panel
	}
	
	/**
	 * Adds a mouse double click handler opening the double-clicked menu item.
	 */
	protected void addDoubleClickHandler() {
		tree.addMouseListener(MouseListener.mouseDoubleClickAdapter((event) -> {
			// Only button 1 double-clicks open an item.
			if (event.button != 1) {
				return;
			}

			TreeItem[] treeItems = tree.getSelection();
			if (treeItems != null && treeItems.length != 0) {
				final Object data = treeItems[0].getData();
				if (data instanceof MenuBuilder) {
					openItem((MenuBuilder) data);
				} else {
					Logger.error("Unknown element found in My Resources tree: " + data);
				}
			}
		}));
	}
	
	/**
	 * Handles the open action on a menu item.
	 *
	 * @param targetItem the target item to open
	 */
	protected void openItem(MenuBuilder targetItem) {
		// Opening goes through accept, so node types that accept does not dispatch are never
		// opened.
		targetItem.accept(new NodeActionVisitor(this));
	}

	protected void toggleExpanded(MenuBuilder item) {
		this.treeViewer.setExpandedState(item, !this.treeViewer.getExpandedState(item));
	}
	
	public MenuItem createMenuItem(final Menu menu, final String text, final Consumer eventHandler) {
		return createMenuItem(menu, text, null, eventHandler);
	}
	
	/**
	 * Creates a menu item and attach it to the specified menu, label and image icon (if any).
	 * 
	 * @param menu the parent menu widget
	 * @param text the label or {@code null}
	 * @param icon the image icon or {@code null}
	 * @param eventHandler the selection event handler
	 * 
	 * @return the created menu item
	 */
	public ToggleButton createMenuItem(final Menu menu, final String text, IconName icon, final Consumer eventHandler) {
		// A null icon clears any image on the item rather than leaving it unset.
		final ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText(text);
		if (icon == null) {
			item.clearImage();
		} else {
			item.setImage(IconFactory.getImage(icon));
		}
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(eventHandler));
		return item;
	}
	
	/**
	 * Initiates and configures the context menu for the provided tree node. 
	 * This method generates context menu items including options for expanding/collapsing elements, 
	 * expand all and collapse all folders (if applicable).
	 * 
	 * @param selected the selected tree node for which the context menu is generated.
     * @param menu the context menu to be built and configured.
	 * 
	 * @return the expand or collapse menu item
	 */
	public MenuItem buildContextMenu(final MenuBuilder selected, final Menu menu) {
		MenuItem defaultItem;
    	Collection<MenuBuilder> children = selected.getChildren();
    	// True only when some child has children of its own; only then are the recursive entries
    	// offered.
    	final boolean hasTreeChild = children.stream().anyMatch(
    			item -> !item.getChildren().isEmpty());

		// The label and action depend on the current expanded state of the selected node.
		if (this.treeViewer.getExpandedState(selected)) {
    		defaultItem = createMenuItem(menu, "&Collapse", event -> collapseItem(selected));
	    	if (hasTreeChild) {
	    		ActionIdBinder.bind(createMenuItem(menu, 
	    				"&Collapse recursively", event -> collapseRecursively()),
	    				CommandId.GENERAL_COLLAPSE_RECURSIVELY);
	    	}
    	} else {
    		defaultItem = createMenuItem(menu, "&Expand", event -> expandItem(selected));
	    	if (hasTreeChild) {
	    		ActionIdBinder.bind(createMenuItem(menu, "&Expand recursively", event -> expandRecursively()), 
	    				CommandId.GENERAL_EXPAND_RECURSIVELY);
	    	}
    	}
    	if (selected instanceof BookmarkableItem) {
	    	Object[] expandedItems = this.treeViewer.getExpandedElements();
	    	// Compares counts only. For example, 5 folders with 3 expanded elements still offers
	    	// "Expand all folders". The expanded elements are not checked to be folders.
	    	if (this.contentProvider.getFolders().size() > expandedItems.length) {
	    		ActionIdBinder.bind(createMenuItem(menu, "&Expand all folders", event -> expandAllFolders()), 
	    				CommandId.GENERAL_EXPAND_ALL);
	    	}
	    	if (expandedItems.length > 0) {
	    		ActionIdBinder.bind(createMenuItem(menu, "&Collapse all folders", event -> collapseAllFolders()), 
	    				CommandId.GENERAL_COLLAPSE_ALL);
	    	}
    	}
    	
    	// If the item has no children, disable the expand/collapse item
    	defaultItem.setEnabled(!children.isEmpty());
    	return defaultItem;
	}

	protected void expandItem(MenuBuilder selected) {
		WidgetUtils.runWithRedraw(this.treeViewer, () ->
				this.treeViewer.setExpandedState(selected, true));
	}

	protected void collapseItem(MenuBuilder selected) {
		WidgetUtils.runWithRedraw(this.treeViewer, () ->
				this.treeViewer.setExpandedState(selected, false));
	}

	protected void expandAllFolders() {
		WidgetUtils.runWithRedraw(this.treeViewer, this.treeViewer::expandAll);
	}
	
	protected void collapseAllFolders() {
		WidgetUtils.runWithRedraw(this.treeViewer, this.treeViewer::collapseAll);
	}
	
	/**
	* Expands the tree recursively.
	*/
	protected void expandRecursively() {
		ViewerSelectionUtil.setExpandedBranches(treeViewer, true);
	}
	
	/**
	 * Collapses the tree recursively.
	 */
	protected void collapseRecursively() {
		ViewerSelectionUtil.setExpandedTree(treeViewer, true);
	}
}
