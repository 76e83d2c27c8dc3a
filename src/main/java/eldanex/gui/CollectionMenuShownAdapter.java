/*
 * Rebuilds the collection menu each time it opens. On show, it reads three node states from the
 * connection tree (view, collection and system collection) and checks for a ready shell and an
 * active session. It also looks up the host's collection tab, query editor and documents tab.
 * These inputs set the enabled flag, several labels and the command bindings of the items given to
 * the constructor and of items owned by the menu builder. On hide, it hands the menu to the
 * builder's clearAcceleratorsExcept along with a list of items to exclude.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocumentActionState;
import t3.utils.docsview.DocsViewBase;
import app.utils.gui.ToggleButton;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.TextUtils;
import t3.eldanex.gui.collectionhistory.CollectionViewer;
import t3.eldanex.gui.editor.QueryEditor;
import t3.utils.widgets.WidgetUtils;

class CollectionMenuShownAdapter extends MenuAdapter {

  /**
   * Most item handles are ToggleButtons; updateItem and removeItem are plain MenuItems.
   */
  final ToggleButton insertItem;
  final MenuItem updateItem;
  final MenuItem removeItem;
  final ToggleButton openItem;
  final ToggleButton saveItem;
  final ToggleButton copyItem;
  final ToggleButton pasteItem;
  final ToggleButton renameItem;
  final ToggleButton sortItem;
  final ToggleButton filterItem;
  final ToggleButton duplicateItem;
  final ToggleButton exportItem;
  final ToggleButton viewItem;
  final ToggleButton editItem;
  final ToggleButton importItem;
  final ToggleButton moveUpItem;
  final ToggleButton moveDownItem;
  final ToggleButton clearItem;
  final ToggleButton dropItem;
  /**
   * The menu this adapter listens to; only menuHidden uses it.
   */
  final Menu menu;

  /**
   * Gives access to the application window, the host and the builder-owned items, such as the
   * open-tab, aggregation, map-reduce and query-builder items.
   */
  final MainMenuBuilder parentWindow;

  /**
   * Stores each handle as given, without checks. Most parameters share one type, so the argument
   * order must match the field each one fills.
   */
  CollectionMenuShownAdapter(final MainMenuBuilder parentWindow, final ToggleButton insertItem, final MenuItem updateItem, final MenuItem removeItem, final ToggleButton openItem, final ToggleButton saveItem, final ToggleButton copyItem, final ToggleButton pasteItem, final ToggleButton renameItem, final ToggleButton sortItem, final ToggleButton filterItem, final ToggleButton duplicateItem, final ToggleButton exportItem, final ToggleButton viewItem, final ToggleButton editItem, final ToggleButton importItem, final ToggleButton moveUpItem, final ToggleButton moveDownItem, final ToggleButton clearItem, final ToggleButton dropItem, final Menu menu) {
    super();
    this.parentWindow = parentWindow;
    this.insertItem = insertItem;
    this.updateItem = updateItem;
    this.removeItem = removeItem;
    this.openItem = openItem;
    this.saveItem = saveItem;
    this.copyItem = copyItem;
    this.pasteItem = pasteItem;
    this.renameItem = renameItem;
    this.sortItem = sortItem;
    this.filterItem = filterItem;
    this.duplicateItem = duplicateItem;
    this.exportItem = exportItem;
    this.viewItem = viewItem;
    this.editItem = editItem;
    this.importItem = importItem;
    this.moveUpItem = moveUpItem;
    this.moveDownItem = moveDownItem;
    this.clearItem = clearItem;
    this.dropItem = dropItem;
    this.menu = menu;
  }

  /**
   * Every item's state is computed again from scratch on each show, so nothing from an earlier
   * opening carries over except what a branch leaves untouched.
   */
  @Override
  public void menuShown(final MenuEvent aEvent) {

    final ConnectionTreeView tree = parentWindow.appWindow.getViewTree();
    // Both the builder's shell and the tree's session must be ready. Most tree-driven items
    // combine this flag with their state flags; the document items and duplicateItem do not.
    final boolean sessionActive = parentWindow.isShellReady() && tree.isSessionActive();

    // Most items are enabled when any relevant state among these three allows the action.
    final NodeState viewState = tree.getViewMenuState();
    final NodeState collectionState = tree.getCollectionMenuState();
    final NodeState refState = tree.getSystemCollectionMenuState();

    // Each lookup can return null when the host has no tab of that kind, and the code below checks
    // each one before use.
    final CollectionTab2 panel = parentWindow.appWindow.lookupCollectionTab2(parentWindow.host);
    final QueryEditor querybar = parentWindow.appWindow.lookupQueryEditor(parentWindow.host);
    final DocsViewBase browser = parentWindow.appWindow.findActiveTabProvider(parentWindow.host);

    // A view selection decides the label first. The other two branches set the same text, so any
    // non-view case reads Open Collection Tab.
    if (viewState.openCollection) {
      WidgetUtils.setText(parentWindow.openCollectionTabItem, "&Open View Tab");
    }
    else if (collectionState.openCollection || refState.openCollection) {
      WidgetUtils.setText(parentWindow.openCollectionTabItem, "&Open Collection Tab");
    }
    else {
      WidgetUtils.setText(parentWindow.openCollectionTabItem, "&Open Collection Tab");
    }

    // Each of these needs an active session and at least one permitting state. For example, a view
    // state with openCollection true enables the item even when both collection states are false.
    WidgetUtils.setEnabled(parentWindow.openCollectionTabItem, sessionActive && (viewState.openCollection || collectionState.openCollection || refState.openCollection));
    WidgetUtils.setEnabled(parentWindow.aggregationEditorItem, sessionActive && (viewState.openAggregation || collectionState.openAggregation || refState.openAggregation));
    WidgetUtils.setEnabled(parentWindow.mapReduceItem, sessionActive && (viewState.mapReduce || collectionState.mapReduce || refState.mapReduce));

    // With a documents tab present, the tab decides the document actions; otherwise a default
    // state built with true is used.
    final DocumentActionState ia = browser != null ? new DocumentActionState(browser) : new DocumentActionState(true);
    // With no documents tab, hasDocument is false, so insert, update and remove stay disabled
    // whatever the default state allows.
    final boolean hasDocument = browser != null && browser.hasDocumentId();

    insertItem.setEnabled(ia.canInsert() && hasDocument);
    // The command id is bound again on every show.
    ActionIdBinder.bind(insertItem, CommandId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);

    updateItem.setEnabled(ia.canModify() && hasDocument);
    ActionIdBinder.bind(updateItem, CommandId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);

    removeItem.setEnabled(ia.canModify() && hasDocument);
    ActionIdBinder.bind(removeItem, CommandId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);

    // Java precedence makes this canView() || (sessionActive && exportable), so the documents tab
    // alone can enable the item without a session.
    openItem.setEnabled(ia.canView() || sessionActive && collectionState.exportable);
    // Read as (canSave() && hasDocument) || (sessionActive && importable).
    saveItem.setEnabled(ia.canSave() && hasDocument || sessionActive && collectionState.importable);

    // The collection states take precedence over the view state. pluralize receives the inverse of
    // the multiple flag, and the wording follows collectionState.multiple even when only the
    // system-collection state enabled this branch.
    if (collectionState.copyCollections || refState.copyCollections) {
      WidgetUtils.setText(copyItem, "Cop&y " + TextUtils.pluralize("Collection", !collectionState.multiple));
      WidgetUtils.setEnabled(copyItem, sessionActive);
    }
    else if (viewState.copyCollections) {
      WidgetUtils.setText(copyItem, "Cop&y " + TextUtils.pluralize("View", !viewState.multiple));
      WidgetUtils.setEnabled(copyItem, sessionActive);
    }
    else {
      // With no copy state, the label is reset to its default and the item disabled, so a label
      // from an earlier show does not stay.
      WidgetUtils.setText(copyItem, "Cop&y Collection");
      WidgetUtils.setEnabled(copyItem, false);
    }
    ActionIdBinder.bind(copyItem, CommandId.MAIN_MENU_COLLECTION_COPY);

    // Each item below is tied to the state flags named in its condition, not to its field name.
    pasteItem.setEnabled(sessionActive && (collectionState.addIndex || refState.addIndex));

    WidgetUtils.setEnabled(renameItem, sessionActive && collectionState.editValidator);

    WidgetUtils.setEnabled(sortItem, sessionActive && (collectionState.addView || refState.addView || viewState.addView));

    filterItem.setEnabled(sessionActive && (collectionState.collectionStatistics || refState.collectionStatistics));

    // duplicateItem ignores both sessionActive and the system-collection state; only the view and
    // collection objectActions flags count.
    WidgetUtils.setEnabled(duplicateItem, viewState.objectActions || collectionState.objectActions);
    WidgetUtils.setEnabled(exportItem, sessionActive && (viewState.schemaTools || collectionState.schemaTools || refState.schemaTools));
    WidgetUtils.setEnabled(viewItem, sessionActive && collectionState.queryProfiler);
    WidgetUtils.setEnabled(editItem, sessionActive && collectionState.dataTools);
    WidgetUtils.setEnabled(importItem, sessionActive && (viewState.importable || collectionState.importable || refState.importable));
    moveUpItem.setEnabled(sessionActive && collectionState.rename);
    moveDownItem.setEnabled(sessionActive && collectionState.duplicate);

    // Clear looks only at the collection state. Views and system collections leave it disabled
    // with the default label.
    if (collectionState.clear) {
      clearItem.setText("C&lear " + TextUtils.pluralize("Collection", !collectionState.multiple));
      clearItem.setEnabled(sessionActive);
    }
    else {
      clearItem.setText("C&lear Collection");
      clearItem.setEnabled(false);
    }
    ActionIdBinder.bind(clearItem, CommandId.MAIN_MENU_COLLECTION_CLEAR);

    // Drop prefers the collection state over the view state and never consults the
    // system-collection state.
    if (collectionState.dropEnabled) {
      dropItem.setText("D&rop " + TextUtils.pluralize("Collection", !collectionState.multiple));
      dropItem.setEnabled(sessionActive);
    }
    else if (viewState.dropEnabled) {
      dropItem.setText("D&rop " + TextUtils.pluralize("View", !viewState.multiple));
      dropItem.setEnabled(sessionActive);
    }
    else {
      dropItem.setText("D&rop Collection");
      dropItem.setEnabled(false);
    }
    ActionIdBinder.bind(dropItem, CommandId.MAIN_MENU_COLLECTION_DROP);

    // The item is enabled first, then disabled again if the host contains a CollectionViewer.
    // Otherwise the Hide/Show label comes from the collection tab, then the query editor,
    // whichever is found first, and defaults to Show.
    WidgetUtils.setEnabled(parentWindow.visualQueryBuilderItem, true);
    if (parentWindow.host.find(CollectionViewer.class) != null) {
      WidgetUtils.setEnabled(parentWindow.visualQueryBuilderItem, false);
    }
    else if (panel != null) {
      WidgetUtils.setText(parentWindow.visualQueryBuilderItem, panel.isQueryBuilderOpen() ? "&Hide Visual Query Builder" : "&Show Visual Query Builder");
    }
    else if (querybar != null) {
      WidgetUtils.setText(parentWindow.visualQueryBuilderItem, querybar.isBuilderVisible() ? "&Hide Visual Query Builder" : "&Show Visual Query Builder");
    }
    else {
      WidgetUtils.setText(parentWindow.visualQueryBuilderItem, "&Show Visual Query Builder");
    }
  }

  /**
   * searchValuesItem is in the exclusion list even though menuShown never touches it.
   */
  @Override
  public void menuHidden(final MenuEvent aEvent) {
    MainMenuBuilder.clearAcceleratorsExcept(menu,
        new MenuItem[] {
    		insertItem,
    		updateItem,
    		removeItem,
        parentWindow.visualQueryBuilderItem,
        parentWindow.openCollectionTabItem,
        parentWindow.aggregationEditorItem,
        parentWindow.mapReduceItem,
        parentWindow.searchValuesItem });
  }

}
