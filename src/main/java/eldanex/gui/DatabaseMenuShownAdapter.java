/*
 * Rebuilds the database menu each time it opens and resets the accelerators of three database
 * items when it closes. On show, it reads two node states from the connection tree, the details
 * page and the database menu state, along with the shell and session checks. It then sets enabled
 * flags, several labels and command bindings. The paste labels come from the tree's clipboard, and
 * the query builder item depends on which tabs the host has open.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TextUtils;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;
import t3.utils.widgets.WidgetUtils;

class DatabaseMenuShownAdapter extends MenuAdapter {

  final ToggleButton cutItem;
  final ToggleButton pasteCollectionItem;
  final ToggleButton pasteClipItem;
  final ToggleButton undoItem;
  final ToggleButton redoItem;
  final ToggleButton copyDatabaseItem;
  final ToggleButton pasteDatabaseItem;
  final ToggleButton dropDatabaseItem;
  final ToggleButton renameDatabaseItem;
  final ToggleButton refreshItem;
  final ToggleButton analyzeItem;
  final ToggleButton indexItem;
  final ToggleButton statsItem;
  /**
   * settingsItem and queryBuilderItem are plain MenuItems; the other items are ToggleButtons.
   */
  final MenuItem settingsItem;
  final ToggleButton viewLogItem;
  final ToggleButton profileItem;
  final ToggleButton explainItem;
  final MenuItem queryBuilderItem;

  final MainMenuBuilder parentWindow;

  DatabaseMenuShownAdapter(final MainMenuBuilder parentWindow, final ToggleButton cutItem, final ToggleButton pasteCollectionItem, final ToggleButton pasteClipItem, final ToggleButton undoItem, final ToggleButton redoItem, final ToggleButton copyDatabaseItem, final ToggleButton pasteDatabaseItem, final ToggleButton dropDatabaseItem, final ToggleButton renameDatabaseItem, final ToggleButton refreshItem, final ToggleButton analyzeItem, final ToggleButton indexItem, final ToggleButton statsItem, final MenuItem settingsItem, final ToggleButton viewLogItem, final ToggleButton profileItem, final ToggleButton explainItem, final MenuItem queryBuilderItem) {
    super();
    this.parentWindow = parentWindow;
    this.cutItem = cutItem;
    this.pasteCollectionItem = pasteCollectionItem;
    this.pasteClipItem = pasteClipItem;
    this.undoItem = undoItem;
    this.redoItem = redoItem;
    this.copyDatabaseItem = copyDatabaseItem;
    this.pasteDatabaseItem = pasteDatabaseItem;
    this.dropDatabaseItem = dropDatabaseItem;
    this.renameDatabaseItem = renameDatabaseItem;
    this.refreshItem = refreshItem;
    this.analyzeItem = analyzeItem;
    this.indexItem = indexItem;
    this.statsItem = statsItem;
    this.settingsItem = settingsItem;
    this.viewLogItem = viewLogItem;
    this.profileItem = profileItem;
    this.explainItem = explainItem;
    this.queryBuilderItem = queryBuilderItem;
  }

  @Override
  public void menuShown(final MenuEvent aEvent) {

    // The details-page state drives the cut and paste-database items; the database menu state
    // drives the rest.
    final NodeState dbs = parentWindow.appWindow.getViewTree().getDetailsPage();
    final NodeState state = parentWindow.appWindow.getViewTree().getDatabaseMenuState();
    // isActive requires both a ready shell and an active tree session.
    final boolean isActive = parentWindow.isShellReady() && parentWindow.appWindow.getViewTree().isSessionActive();

    WidgetUtils.setEnabled(cutItem, isActive && dbs.addCollection);
    WidgetUtils.setEnabled(pasteCollectionItem, isActive && state.copyCollections);
    WidgetUtils.setEnabled(pasteClipItem, isActive && state.canPaste);
    // The label is rebuilt from the clipboard's toString on every show, whether or not pasting is
    // allowed.
    WidgetUtils.setText(pasteClipItem, "&Paste " + parentWindow.appWindow.getViewTree().getClipboard().toString());
    WidgetUtils.setEnabled(undoItem, isActive && state.exportable);
    WidgetUtils.setEnabled(redoItem, isActive && state.importable);

    // pluralize receives the inverse of the selection's multiple flag; drop uses the same rule.
    WidgetUtils.setText(copyDatabaseItem, "Copy " + TextUtils.pluralize("Database", !state.multiple));
    WidgetUtils.setEnabled(copyDatabaseItem, isActive && state.copyDatabase);
    ActionIdBinder.bind(copyDatabaseItem, CommandId.MAIN_MENU_DATABASE_COPY_DATABASES);

    // Here the plural flag comes from the clipboard, not the selection. With two or more
    // collections in it, pluralize gets false; with zero or one, it gets true.
    WidgetUtils.setText(pasteDatabaseItem, "Paste " + TextUtils.pluralize("Database", !(parentWindow.appWindow.getViewTree().getClipboard().collections.size() >= 2)));
    WidgetUtils.setEnabled(pasteDatabaseItem, isActive && dbs.pasteDatabases);
    ActionIdBinder.bind(pasteDatabaseItem, CommandId.MAIN_MENU_DATABASE_PASTE_DATABASES);

    WidgetUtils.setText(dropDatabaseItem, "&Drop " + TextUtils.pluralize("Database", !state.multiple));
    ActionIdBinder.bind(dropDatabaseItem, CommandId.MAIN_MENU_DATABASE_DROP);
    WidgetUtils.setEnabled(dropDatabaseItem, isActive && state.dropEnabled);
    WidgetUtils.setEnabled(renameDatabaseItem, isActive && state.addCollection);
    WidgetUtils.setEnabled(refreshItem, isActive && state.addView);
    WidgetUtils.setEnabled(analyzeItem, isActive && state.addCollection);
    WidgetUtils.setEnabled(indexItem, isActive && state.manageUsers);
    WidgetUtils.setEnabled(statsItem, isActive && state.manageRoles);
    WidgetUtils.setEnabled(settingsItem, isActive && state.storedFunctions);
    WidgetUtils.setEnabled(viewLogItem, isActive && state.databaseStatistics);
    WidgetUtils.setEnabled(profileItem, isActive && state.queryProfiler);
    WidgetUtils.setEnabled(explainItem, isActive && state.collectionStatistics);
    // Enabled whenever the host has a collection tab, query editor or aggregation tab, even
    // without a session. Otherwise it needs an active tree session and currentOperations. This
    // test skips the shell-ready check that isActive includes.
    WidgetUtils.setEnabled(queryBuilderItem, parentWindow.appWindow.lookupCollectionTab(parentWindow.host) != null || parentWindow.appWindow.lookupQueryEditor(parentWindow.host) != null || parentWindow.appWindow.lookupAggregation(parentWindow.host) != null || parentWindow.appWindow.getViewTree().isSessionActive() && state.currentOperations);
  }

  /**
   * In SWT, an accelerator of 0 means none. Only the three items that menuShown binds to command
   * ids are reset here, and they are bound again on the next show.
   */
  @Override
  public void menuHidden(final MenuEvent aEvent) {
    // Each disposal check guards the item it clears.
    if (!WidgetUtils.isNullOrDisposed(copyDatabaseItem)) {
      copyDatabaseItem.setAccelerator(0);
    }

    if (!WidgetUtils.isNullOrDisposed(pasteDatabaseItem)) {
      pasteDatabaseItem.setAccelerator(0);
    }

    if (!WidgetUtils.isNullOrDisposed(dropDatabaseItem)) {
      dropDatabaseItem.setAccelerator(0);
    }
  }

}
