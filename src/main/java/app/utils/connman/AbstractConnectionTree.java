/*
 * Builds the connection manager's SWT tree: a filter field and a "Showing x of y" label above a
 * tree with name, server, security and last-accessed columns, plus an optional shortcut column.
 * Column label providers read values from each ConnectionItem. Header clicks go through
 * SortSelectionListener into the shared WindowHost comparator, whose column and direction are
 * restored from AppSettings while the columns are built and written back by saveSortState. Filter
 * edits refresh the viewer through ConnectionTreeModel, which is given the filter field and count
 * label and also handles selection by id. Double-click and the open and remove shortcuts run
 * actions set by callers, and selected rows resolve to connections by joining each
 * ConnectionItem's future.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import eldanex.gui.TabOpener;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.model.ItemRecord;
import app.sharing.invite.ResourceAdapter;
import app.sharing.BookmarkableItem;
import app.sharing.ConnectionItem;
import app.sharing.QueryKeys;
import app.sharing.SharingPanelBase;
import app.sharing.TreeModel;
import app.utils.Platform;
import app.utils.gui.ChangeCallback;
import app.utils.gui.PlaceholderTextField;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/** SWT tree of connections, with a filter field. */
public abstract class AbstractConnectionTree extends SharingPanelBase {

  /**
   * Initial pixel widths handed to the TreeColumnLayout; applyColumnWidths can later override any
   * of them by header text.
   */
  private static final int NAME_COL_WIDTH = 165;
  private static final int SERVER_COL_WIDTH = 110;
  private static final int SECURITY_COL_WIDTH = 200;
  private static final int LAST_ACCESSED_COL_WIDTH = 110;
  private static final int SHORTCUT_COL_WIDTH = 110;

  private ColorProvider colorProvider;

  /**
   * Package-visible so ConnectionLabelProvider can ask it for tooltips on rows backed by an
   * ItemRecord.
   */
  TooltipProvider tooltipProvider;
  private final boolean showShortcutColumn;
  private PlaceholderTextField filterField;
  private Label countLabel;
  private Composite tableComposite;
  /**
   * Comparator shared by the viewer and every header sort listener; its column and direction are
   * what loadSortState restores and saveSortState persists.
   */
  WindowHost sortState;
  /**
   * Model created in createContentProvider; the selection-by-id methods below all delegate to it.
   */
  private ExpandStateProvider connectionSet;
  /**
   * Receives a value on every tree selection event and every filter edit, so it must be set before
   * the first of either.
   */
  private Consumer selectionListener;
  private Runnable doubleClickAction;
  private Runnable removeAction;
  Consumer callback;

  public AbstractConnectionTree(Composite parent, boolean showShortcutColumn, ItemKind itemKind) {
    super(
        TabOpener.getCurrent(),
        parent,
        Platform.isWindows()
            ? WidgetFactory.TREE_STYLE_WINDOWS
            : WidgetFactory.TREE_STYLE_DEFAULT,
        itemKind,
        false);

    // Assigned after super() returns but before createColumns, which reads it to decide whether
    // the Shortcut column exists.
    this.showShortcutColumn = showShortcutColumn;

    // Needs createContainer to have run already, because createColumns sets its layout on
    // tableComposite.
    createColumns();
    applyContentProvider(contentProvider);
    // Every native selection change on the tree notifies the selection listener.
    tree.addListener(SWT.Selection, event -> notifySelectionChanged());
  }

  @Override
  protected void registerShortcuts(Tree tree, KeyBindings bindings) {
    // Keeps the base shortcuts, then adds select-all, open (the same path as a double-click) and
    // remove; open and remove do nothing until their actions are set.
    super.registerShortcuts(tree, bindings);
    bindings.onCommand(CommandId.GENERAL_SELECT_ALL).perform(tree::selectAll);
    bindings.on(ActionIdBinder.openId()).perform(this::fireDoubleClick);
    bindings.onCommand(CommandId.GENERAL_REMOVE_ITEM).perform(this::fireRemove);
  }

  @Override
  protected void openFindReplace() {
    // The find command is redirected to the filter field, so the usual find key starts filtering
    // the tree.
    filterField.setFocus();
  }

  @Override
  protected Composite createContainer(Composite parent) {
    String placeholder = "Click here to filter connections";
    String toolTip = "Filter connections by name or by server.";
    int columns = 2;
    Composite container = new Composite(parent, SWT.NONE);
    // Two grid columns: the filter field, which stretches horizontally, and the count label beside
    // it.
    container.setLayout(GridLayoutBuilder.create().extendedMargins(5, 5, 8, 4).numColumns(columns).build());
    container.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    // Must exist before createContentProvider runs, because the model is handed this field.
    filterField = new FilterTextField(this, container, placeholder, 128);
    filterField.setToolTipText(toolTip);
    filterField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // Each edit first refreshes the viewer so the filter applies, then notifies the selection
    // listener, since the visible rows may have changed.
    filterField.addChangeListener((ChangeCallback) this::refreshViewer);
    filterField.addChangeListener((ChangeCallback) this::notifySelectionChanged);
    // Registered on the whole shell so Escape clears the filter wherever focus is within the
    // window.
    getShell().addTraverseListener(event -> handleEscape(event, filterField));

    countLabel = new Label(container, SWT.NONE);
    // Placeholder text only; the model, which is given this label, replaces it.
    countLabel.setText("Showing 0 of 0");

    // Created on parent rather than on the filter row so it sits below that row and takes the
    // remaining space; it is returned and later receives the column layout.
    tableComposite = new Composite(parent, SWT.NONE);
    tableComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    return tableComposite;
  }

  @Override
  protected TreeModel createContentProvider(ItemKind itemKind) {
    // Relies on createContainer having created filterField and countLabel first; the model is kept
    // in connectionSet for the selection methods.
    connectionSet = new ConnectionTreeModel(this, treeViewer, filterField, countLabel, itemKind);
    return connectionSet;
  }

  @Override
  protected void attachContextMenu(Tree tree) {
    Menu contextMenu = new Menu(tree);
    tree.setMenu(contextMenu);
    // The new menu is passed to ContextMenuListener, which handles its show and hide events.
    contextMenu.addMenuListener(new ContextMenuListener(this, contextMenu));
  }

  @Override
  protected void addDoubleClickHandler() {
    // Double-clicks use the same fireDoubleClick path as the open shortcut.
    tree.addMouseListener(MouseListener.mouseDoubleClickAdapter(event -> fireDoubleClick()));
  }

  /**
   * Sets the action run when items in this tree are double-clicked or opened by shortcut.
   *
   * @param doubleClickAction the {@link Runnable} to run when items in this tree are
   *     double-clicked.
   */
  public void setDoubleClickAction(Runnable doubleClickAction) {
    this.doubleClickAction = doubleClickAction;
  }

  private void fireDoubleClick() {
    // The action is optional; a double-click before setDoubleClickAction is ignored.
    if (doubleClickAction != null) {
      doubleClickAction.run();
    }
  }

  public void setRemoveAction(Runnable removeAction) {
    this.removeAction = removeAction;
  }

  private void fireRemove() {
    if (removeAction != null) {
      removeAction.run();
    }
  }

  public void setCallback(Consumer callback) {
    this.callback = callback;
  }

  /**
   * Columns are created in display order, with the shortcut column only when enabled; the same
   * flag guards every later use of shortcutColumn and shortcut, which stay null otherwise.
   */
  protected void createColumns() {
    TreeColumnLayout tableLayout = new TreeColumnLayout();

    TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
    nameColumn.setText("Name");
    TreeColumn serverColumn = new TreeColumn(tree, SWT.NONE);
    serverColumn.setText("DB Server");
    TreeColumn securityColumn = new TreeColumn(tree, SWT.NONE);
    securityColumn.setText("Security");
    TreeColumn lastAccessedColumn = new TreeColumn(tree, SWT.NONE);
    lastAccessedColumn.setText("Last Accessed");
    TreeColumn shortcutColumn = null;
    if (showShortcutColumn) {
      shortcutColumn = new TreeColumn(tree, SWT.NONE);
      shortcutColumn.setText("Shortcut");
    }

    tableLayout.setColumnData(nameColumn, new ColumnPixelData(NAME_COL_WIDTH));
    tableLayout.setColumnData(serverColumn, new ColumnPixelData(SERVER_COL_WIDTH));
    tableLayout.setColumnData(securityColumn, new ColumnPixelData(SECURITY_COL_WIDTH));
    tableLayout.setColumnData(lastAccessedColumn, new ColumnPixelData(LAST_ACCESSED_COL_WIDTH));
    if (showShortcutColumn) {
      tableLayout.setColumnData(shortcutColumn, new ColumnPixelData(SHORTCUT_COL_WIDTH));
    }

    TreeViewerColumn name = new TreeViewerColumn(treeViewer, nameColumn);
    TreeViewerColumn server = new TreeViewerColumn(treeViewer, serverColumn);
    TreeViewerColumn security = new TreeViewerColumn(treeViewer, securityColumn);
    TreeViewerColumn lastAccessed = new TreeViewerColumn(treeViewer, lastAccessedColumn);
    TreeViewerColumn shortcut = null;
    if (showShortcutColumn) {
      shortcut = new TreeViewerColumn(treeViewer, shortcutColumn);
    }

    // Name uses ConnectionLabelProvider, which adds icons and tooltips; server, last-accessed and
    // shortcut show the function's string through FunctionLabelProvider.
    setColumnProvider(name, new ConnectionLabelProvider(this,
        (Function<ConnectionItem, String>) QueryKeys::getName));
    setColumnProvider(server, new FunctionLabelProvider(this,
        (Function<ConnectionItem, String>) ConnectionItem::getServer));
    setColumnProvider(security, new ConnectionLabelProvider3(this,
        (Function<ConnectionItem, String>) ConnectionItem::getSecurity));
    setColumnProvider(lastAccessed, new FunctionLabelProvider(this,
        (Function<ConnectionItem, String>) ConnectionItem::getLastAccessedAgo));
    if (showShortcutColumn) {
      setColumnProvider(shortcut, new FunctionLabelProvider(this,
          (Function<ConnectionItem, String>) ConnectionItem::getShortcutText));
    }

    sortState = new WindowHost();

    addSortListener(nameColumn, SortColumn2.NAME);
    addSortListener(serverColumn, SortColumn2.SERVER);
    addSortListener(securityColumn, SortColumn2.SECURITY);
    addSortListener(lastAccessedColumn, SortColumn2.LAST_ACCESSED);
    if (showShortcutColumn) {
      addSortListener(shortcutColumn, SortColumn2.QUICK_CONNECT_SHORTCUT);
    }

    treeViewer.setComparator(sortState);
    loadSortState();
    // Marks the restored column's header. If the saved column is QUICK_CONNECT_SHORTCUT while that
    // column is hidden, shortcutColumn is null here, which SWT takes as no sort column.
    switch (sortState.column) {
      case NAME -> tree.setSortColumn(nameColumn);
      case SECURITY -> tree.setSortColumn(securityColumn);
      case LAST_ACCESSED -> tree.setSortColumn(lastAccessedColumn);
      case SERVER -> tree.setSortColumn(serverColumn);
      case QUICK_CONNECT_SHORTCUT -> tree.setSortColumn(shortcutColumn);
    }

    ColumnViewerToolTipSupport.enableFor(treeViewer);
    tree.setSortDirection(sortState.direction);

    // The TreeColumnLayout applies the pixel widths set above whenever tableComposite is laid out.
    tableComposite.setLayout(tableLayout);
  }

  private void handleEscape(TraverseEvent event, PlaceholderTextField filterField) {
    // Acts only when the filter holds a value, so Escape on an empty filter keeps its normal
    // effect.
    if (!WidgetUtils.isNullOrDisposed(filterField)
        && event.character == SWT.ESC
        && filterField.getValue().isPresent()) {
      filterField.clear();
      treeViewer.refresh();
      tree.setFocus();
      // Cancels the traversal so the shell does not also act on this Escape.
      event.doit = false;
    }
  }

  private void setColumnProvider(TreeViewerColumn column, FunctionLabelProvider provider) {
    column.setLabelProvider(WidgetUtils.wrapLabelProvider(provider));
  }

  private void addSortListener(TreeColumn column, SortColumn2 proposed) {
    // Each header gets its own listener, tied to its column and SortColumn2 value.
    column.addSelectionListener(new SortSelectionListener(this, proposed, column));
  }

  private void loadSortState() {
    // Starts from the comparator's own defaults so a missing or unreadable setting leaves them in
    // place.
    SortColumn2 default_ = sortState.column;
    int sortDirection = sortState.direction;

    AppSettings appSettings = AppSettings.getInstance();
    String sortColumnStr = appSettings.getConnectionManagerSortColumn();
    int sortDirectionInt = appSettings.getConnectionManagerSortDirection();
    try {
      // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for a
      // missing one; either case also skips the direction line, so both values keep their
      // defaults. A stored direction of 0 keeps the default direction too. For example, stored
      // "SERVER" with 0 restores SERVER with the default direction.
      default_ = SortColumn2.valueOf(sortColumnStr);
      sortDirection = sortDirectionInt != 0 ? sortDirectionInt : sortDirection;
    } catch (IllegalArgumentException | NullPointerException noop) {
    }

    sortState.column = default_;
    sortState.direction = sortDirection;
  }

  public void saveSortState() {
    AppSettings appSettings = AppSettings.getInstance();
    // Stores the enum name that loadSortState reads back with valueOf, so renaming a SortColumn2
    // constant makes old settings fall back to the default.
    appSettings.setConnectionManagerSortColumn(sortState.column.name());
    appSettings.setConnectionManagerSortDirection(sortState.getSortDirection());
    appSettings.save();
  }

  public void setSelectionListener(Consumer selectionListener) {
    this.selectionListener = selectionListener;
  }

  private void notifySelectionChanged() {
    selectionListener.accept(tree.getSelectionCount() >= 0);
  }

  public final Tree getTree() {
    return tree;
  }

  public final ExpandStateProvider getConnectionSet() {
    return connectionSet;
  }

  public final TreeViewer getViewer() {
    return treeViewer;
  }

  public void setColorProvider(ColorProvider colorProvider) {
    this.colorProvider = colorProvider;
  }

  public void setTooltipProvider(TooltipProvider tooltipProvider) {
    this.tooltipProvider = tooltipProvider;
  }

  public void refreshViewer() {
    // Skips the refresh once this panel or its tree is disposed, or while the viewer does not
    // exist.
    if (isDisposed() || treeViewer == null || tree.isDisposed()) {
      return;
    }

    treeViewer.refresh();
  }

  protected Color adjustForeground(Object element, Color defaultForeground) {
    // The color provider applies only to ConnectionItem rows backed by an ItemRecord; all other
    // cases return the default color unchanged.
    if (element instanceof ConnectionItem node) {
      if (colorProvider != null) {
        ResourceAdapter resource = node.getResource();
        if (resource instanceof ItemRecord itemRecord) {
          return colorProvider.getForeground(itemRecord, defaultForeground);
        }
      }
    }
    return defaultForeground;
  }

  public void selectConnection(CollectionNames connection) {
    this.selectConnections(Collections.singletonList(connection));
  }

  public void selectConnections(Collection connections) {
    // Each connection is reduced to its id string and the ids are collected into a set, so two
    // connections with the same id select a single row.
    connectionSet.selectAndReveal(
        ((Collection<CollectionNames>) connections).stream()
            .map(ItemMapper::getId)
            .map(UUID::toString)
            .collect(Collectors.toSet()));
  }

  public Set getSelectedIds() {
    return connectionSet.getMatches();
  }

  public void setSelectedIds(Set matches) {
    connectionSet.setSelectedIds(matches);
  }

  public void selectIds(Set ids) {
    connectionSet.selectIds(ids);
  }

  public void clearSelection() {
    // Delegates to the model's selectFirstMatch rather than emptying the selection.
    connectionSet.selectFirstMatch();
  }

  public void applyColumnWidths(Map columnWidthMap) {
    // Widths are matched by header text: {"Name": 200} resizes only the Name column, and columns
    // with no entry keep their width. A "Shortcut" entry has no effect while that column is
    // hidden.
    if (columnWidthMap.isEmpty()) {
      return;
    }
    if (WidgetUtils.isNullOrDisposed(tree)) {
      return;
    }

    TreeColumn[] columns = tree.getColumns();
    for (final TreeColumn column : columns) {
      Integer width = (Integer) columnWidthMap.get(column.getText());
      if (width != null) {
        column.setWidth(width);
      }
    }
  }

  public TreeColumn[] getColumns() {
    if (WidgetUtils.isNullOrDisposed(tree)) {
      // A disposed or missing tree yields an empty array rather than an exception.
      return new TreeColumn[0];
    }

    return tree.getColumns();
  }

  public TreeItem[] getSelectedItems() {
    return tree.getSelection();
  }

  public QueryKeys getSelectedGroup() {
    // Only the first selected element counts; null when it is not a group.
    Object selected = ((IStructuredSelection) treeViewer.getStructuredSelection()).getFirstElement();
    if (selected instanceof QueryKeys) {
      return (QueryKeys) selected;
    }
    return null;
  }

  public CollectionNames getSelectedConnection() {
    IStructuredSelection structuredSelection = treeViewer.getStructuredSelection();
    Object selection = structuredSelection.getFirstElement();

    if (selection instanceof ConnectionItem) {
      // join blocks the calling thread until the connection is loaded, and throws
      // CompletionException if the future failed.
      return (CollectionNames) ((ConnectionItem) selection).getConnectionFuture().join();
    }
    selection = structuredSelection.getFirstElement();
    if (selection instanceof BookmarkableItem) {
      // Bookmark rows have no connection future, so the concrete subclass builds the connection
      // through toConnection.
      return toConnection((BookmarkableItem) selection);
    }
    return null;
  }

  public abstract CollectionNames toConnection(BookmarkableItem instance);

  public final List getSelectedConnections() {
    // Joins each selected connection's future in selection order, blocking until each completes;
    // rows that are not ConnectionItems are dropped by streamSelectedNodes.
    return streamSelectedNodes()
        .map(ConnectionItem::getConnectionFuture)
        .map(CompletableFuture::join)
        .toList();
  }

  public final Stream<ConnectionItem> streamSelectedNodes() {
    // Reads the data of each selected SWT item rather than the viewer selection, keeping only
    // ConnectionItem elements.
    return Arrays.stream(tree.getSelection())
        .map(Widget::getData)
        .filter(ConnectionItem.class::isInstance)
        .map(ConnectionItem.class::cast);
  }
}
