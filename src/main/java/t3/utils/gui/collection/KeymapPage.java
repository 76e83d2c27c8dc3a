/*
 * A preferences page for editing keyboard shortcuts, working on a private KeymapModel copy taken
 * from the application's shortcut manager. The page shows a two-column tree of actions and their
 * shortcuts, with a find bar above it and buttons below it. Edits come from the context menu, the
 * column's editing support, editShortcut and the buttons, and each one changes only the working
 * copy. They reach the shortcut manager only when save() loads the copy back and rebinds the
 * actions. The find bar drives the FindTarget methods, which refresh the tree and swap its
 * expansion state between a saved layout and fully expanded.
 */
package t3.utils.gui.collection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import app.utils.FileFilters;
import app.utils.Platform;
import app.utils.TextUtils;
import app.utils.XmlSerializer;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.FindTarget;
import app.utils.gui.SelectionEditorActivationStrategy;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.actions.ActionCategory;
import t3.utils.actions.ActionIdBinder;
import t3.utils.keymap.ActionFilter;
import t3.utils.actions.CommandId;
import t3.utils.keymap.KeyStrokeUtils;
import t3.utils.keymap.KeymapModel;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.DesktopUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.OpenFileDialog;
import t3.utils.widgets.SaveFileDialog;
import t3.utils.widgets.WidgetFactory;

public class KeymapPage extends PreferencePageBase implements FindTarget {
  /**
   * Top-level container for both the header labels and the search section with its tree and
   * buttons.
   */
  private Composite root;

  /**
   * The working keymap that every edit on this page changes; the application's settings see these
   * changes only through save().
   */
  final KeymapModel keymap;
  private FindReplaceBar findBar;
  /**
   * True while savedExpanded holds the expansion state captured at the start of the current
   * search.
   */
  private boolean expansionSaved;
  private TreeViewer treeViewer;
  /**
   * Tree elements that were expanded before a search began; syncExpansion restores them when the
   * search ends.
   */
  private Object[] savedExpanded;

  public KeymapPage(Composite parent) {
    super(parent);
    this.savedExpanded = null;
    this.expansionSaved = false;
    this.keymap = new KeymapModel();
    // Takes a snapshot of the current shortcuts, so edits made on this page stay local until
    // save().
    this.keymap.load(AppSettings.getInstance().getShortcutManager().toMap());
    // keymap is assigned first because createContents builds and fills the tree from this page.
    this.createContents(parent);
  }

  @Override
  public void createContents(Composite parent) {
    this.root = new Composite(parent, SWT.NONE);
    this.root.setLayout(GridLayoutBuilder.create().spacing(25, 0).margins(0, 0).build());

    Composite compInfo = new Composite(root, SWT.NONE);
    compInfo.setLayout(GridLayoutBuilder.create().spacing(5, 5).margins(-1, 15).build());
    add(() -> {
      Label headIfnfoLabel = new Label(compInfo, SWT.WRAP);
      String headInfoText = "Keymap used by Acme Workbench";
      headIfnfoLabel.setText(headInfoText);
      headIfnfoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      return new Pair<>(headInfoText, headIfnfoLabel);
    });

    add(() -> {
      Label headIfnfoLabel = new Label(compInfo, SWT.WRAP);
      String headInfoText = "You can define up to three shortcuts for each action.\nNote: if multiple actions share the same shortcut, not all of the actions might be executed.";
      headIfnfoLabel.setText(headInfoText);
      return new Pair<>(headInfoText, headIfnfoLabel);
    });

    Composite searchSection = new Composite(root, SWT.NONE);
    searchSection.setLayout(GridLayoutBuilder.create().spacing(5, 5).margins(0, 10).build());
    searchSection.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    // The find bar is created before the tree because visibleCommands, which the tree's data
    // depends on, reads the find bar's search state.
    this.findBar = new FindReplaceBar(searchSection, SWT.NONE, this, false, false, false, true);

    this.buildTree(searchSection);
    this.buildButtons(searchSection);
    this.findBar.setSearchOptions(true, false);
  }

  private void buildTree(Composite parent) {
    Composite treeComposite = new Composite(parent, SWT.NONE);
    Tree tree = (Tree) WidgetFactory.TREE.create(treeComposite);
    TreeColumn treeCol0 = new TreeColumn(tree, SWT.NONE);
    treeCol0.setText("  Actions");
    treeCol0.setResizable(false);
    TreeColumn treeCol1 = new TreeColumn(tree, SWT.NONE);
    treeCol1.setText("  Shortcut");
    treeCol1.setResizable(false);
    // The layout splits the composite's width 60:40, so 500 px gives 300 px to actions and 200 px
    // to shortcuts; columns are not user-resizable, so the weights hold.
    TreeColumnLayout layout = new TreeColumnLayout();
    layout.setColumnData(treeCol0, new ColumnWeightData(60));
    layout.setColumnData(treeCol1, new ColumnWeightData(40));
    treeComposite.setLayout(layout);
    treeComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    // A single menu is shared by the tree, the editing support and attachContextMenu, which
    // rebuilds its items each time it is shown.
    Menu contextMenu = new Menu(tree);
    tree.setMenu(contextMenu);

    this.treeViewer = new TreeViewer(tree);
    treeViewer.addDoubleClickListener(this::toggleExpansion);
    TreeViewerEditor.create(treeViewer, new SelectionEditorActivationStrategy(this.treeViewer), 40);
    TreeViewerColumn col0 = new TreeViewerColumn(treeViewer, treeCol0);
    col0.setLabelProvider(new LabelTextProvider(this));
    TreeViewerColumn col1 = new TreeViewerColumn(treeViewer, treeCol1);
    col1.setLabelProvider(new JoinedTextLabelProvider(this));
    col1.setEditingSupport(new ContextMenuListener(this, treeViewer, contextMenu));
    ITreeContentProvider contentProvider = new ActionTreeContentProvider(this);
    treeViewer.setContentProvider(contentProvider);
    // The input carries no data of its own; the rows come from the content provider, which is
    // built on this page.
    treeViewer.setInput(new Object());
    this.attachContextMenu(contextMenu, treeViewer);

    // Scrolls to the first row only when there is one, because getItem(0) on an empty tree throws.
    if (tree.getItemCount() > 0) {
      tree.setTopItem(tree.getItem(0));
    }
  }

  private void buildButtons(Composite parent) {
    Composite importExportSection = new Composite(parent, SWT.NONE);
    importExportSection.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());
    // Four columns, one per button, so all four buttons share a single right-aligned row.
    importExportSection.setLayout(
        GridLayoutBuilder.create().margins(3, 0).numColumns(4).build());

    Button export = new Button(importExportSection, SWT.WRAP);
    String text = "Export keymap";
    export.setText(text);
    String tooltip = "Export the above keymap to a file which can later be imported again.";
    export.setToolTipText(tooltip);
    export.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.exportKeymap()));

    Button import_ = new Button(importExportSection, SWT.WRAP);
    String importText = "Import keymap";
    import_.setText(importText);
    String importTooltip = "Import keymap from a file which was previously exported.";
    import_.setToolTipText(importTooltip);
    import_.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.importKeymap()));

    Button resetToDefault = new Button(importExportSection, SWT.WRAP);
    String btnText = "Reset to default";
    resetToDefault.setText(btnText);
    String btnToolTip = "Reset all shortcuts back to their default values.";
    resetToDefault.setToolTipText(btnToolTip);
    // Resets only the working copy; the refresh redraws the labels from it.
    resetToDefault.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      this.keymap.resetToDefaults();
      treeViewer.refresh();
    }));

    Button removeAllButton = new Button(importExportSection, SWT.WRAP);
    String removeAllText = "Remove all shortcuts";
    removeAllButton.setText(removeAllText);
    String removeAllTooltip = "Remove all shortcuts from all actions.";
    removeAllButton.setToolTipText(removeAllTooltip);
    removeAllButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      // Clears every CommandId, hidden ones included, not only the commands the tree shows.
      Arrays.stream(CommandId.values()).forEach(this.keymap::clearKeyStrokes);
      treeViewer.refresh();
    }));

    // The Excel export button exists only in development builds and sits in the parent, below the
    // row of four buttons.
    if (AppInfo.isDevelopmentBuild()) {
      Button excel = new Button(parent, SWT.WRAP);
      excel.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());
      excel.setText("Dev option: Copy for Excel");
      String toolTipTxt = "Copies the above keymap to the clipboard, ready to be pasted into an Excel sheet.";
      excel.setToolTipText(toolTipTxt);
      excel.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.copyForExcel()));
    }
  }

  /**
   * On double-click, a node with children toggles: an expanded node collapses with all its
   * descendants, and a collapsed node opens just one level.
   */
  private void toggleExpansion(DoubleClickEvent event) {
    IStructuredSelection selection = (IStructuredSelection) event.getSelection();
    if (selection == null || selection.isEmpty()) {
      return;
    }

    Object element = selection.getFirstElement();
    ITreeContentProvider contentProvider = (ITreeContentProvider) this.treeViewer.getContentProvider();
    if (contentProvider.hasChildren(element)) {
      if (this.treeViewer.getExpandedState(element)) {
        this.treeViewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
      } else {
        this.treeViewer.expandToLevel(element, 1);
      }
    }
  }

  private void exportKeymap() {
    Shell dialogParent = this.treeViewer.getTree().getShell();
    String dialogTitle = "Export " + AppInfo.getName() + " keymap";
    String path = new SaveFileDialog(dialogParent, dialogTitle)
      .setFilters(FileFilters.XML_FILES, FileFilters.ALL_FILES)
      .setFileName("acmeworkbench_keymap.xml").open();
    // A null path means the save dialog was dismissed, so nothing is written.
    if (path == null) {
      return;
    }

    // Serializes the working copy, so unsaved edits are exported too.
    String xml = XmlSerializer.toXml(this.keymap.toMap());
    try {
      FileUtils.write(new File(path), xml, StandardCharsets.UTF_8);
      // The page may have been closed while the file was written, so a message is shown only while
      // both widgets still exist.
      if (!treeViewer.getTree().isDisposed() && !dialogParent.isDisposed()) {
        String openButton = Platform.isMac() ? "Reveal in Finder..." : "Open in File Explorer...";
        // Button 0 reveals the file and button 1 (OK) is the default, so only choosing the reveal
        // button opens the file manager.
        int i = Dialogs.ask(dialogParent, dialogTitle,
            "Successfully exported " + AppInfo.getName() + " keymap to:\n" + TextUtils.abbreviate(path, 120, "... "),
            MessageDialog.INFORMATION, new String[]{openButton, IDialogConstants.OK_LABEL}, 1
        );
        boolean openClicked = i == 0;
        if (openClicked) {
          DesktopUtils.reveal(Paths.get(path));
        }
      }
    } catch (Exception eee) {
      Logger.error(eee);
      if (!treeViewer.getTree().isDisposed() && !dialogParent.isDisposed()) {
        String warningText = "An error occurred while exporting " + AppInfo.getName() + " keymap.";
        MessageDialog.openError(dialogParent, dialogTitle, warningText);
      }
    }
  }

  private void importKeymap() {
    Shell dialogParent = this.treeViewer.getTree().getShell();
    String dialogTitle = "Import " + AppInfo.getName() + " keymap";
    OpenFileDialog dialog = new OpenFileDialog(this.treeViewer.getTree().getShell(), dialogTitle)
        .setFilters(FileFilters.XML_FILES, FileFilters.ALL_FILES);

    File file = dialog.openFile();
    // A null file means the open dialog was cancelled.
    if (file == null) {
      return;
    }

    try {
      String xml = Files.readString(file.toPath());
      // The cast checks only that the result is a Map; a result of another type throws
      // ClassCastException, which the catch below reports.
      Map<CommandId, List<KeyStrokeUtils>> importedKeymap = (Map<CommandId, List<KeyStrokeUtils>>) XmlSerializer.fromXml(xml);
      // The imported shortcuts go into the working copy only and reach the settings on save().
      this.keymap.load(importedKeymap);
      this.treeViewer.refresh();
    } catch (Exception e) {
      Logger.error(e);
      if (!treeViewer.getTree().isDisposed() && !dialogParent.isDisposed()) {
        String warningText = "An error occurred while importing " + AppInfo.getName() + " keymap.";
        MessageDialog.openError(dialogParent, dialogTitle, warningText);
      }
    }
  }

  /**
   * Builds one tab-separated row per command, hidden ones included: category path, description,
   * Hidden or Visible, then one cell per shortcut. For example, a command with two shortcuts gives
   * five cells.
   */
  private void copyForExcel() {
    StringBuilder sb = new StringBuilder();

    for (CommandId cid : CommandId.values()) {

      sb.append(categoryPath(cid.getCategory())).append('\t');

      sb.append(cid.getDescription()).append('\t');

      sb.append(cid.isHidden() ? "Hidden" : "Visible").append('\t');

      String kss = this.keymap.getKeyStrokes(cid)
          .stream()
          .map(KeyStrokeUtils::format)
          .collect(Collectors.joining("\t"));

      sb.append(kss);

      sb.append('\n');
    }

    ClipboardUtils.copyText(sb.toString());
  }

  private void attachContextMenu(Menu contextMenu, TreeViewer treeViewer) {
    // Items are disposed and rebuilt each time the menu is shown, so they match the current
    // selection and never pile up.
    contextMenu.addMenuListener(MenuListener.menuShownAdapter((event) -> {
      MenuItem[] items = contextMenu.getItems();
      for (MenuItem item : items) {
        item.dispose();
      }

      TreeItem[] selectedItems = treeViewer.getTree().getSelection();
      // With nothing selected, the menu stays empty.
      if (selectedItems == null || selectedItems.length < 1) {
        return;
      }

      // Only the first selected row decides the menu entries.
      Object itemData = selectedItems[0].getData();
      if (itemData instanceof ActionCategory) {
        MenuItem removeAll = new MenuItem(contextMenu, SWT.NONE);
        removeAll.setText("Remove all shortcuts");
        removeAll.addSelectionListener(new CategoryRemoveListener(this, itemData, treeViewer));
        MenuItem restoreDefault = new MenuItem(contextMenu, SWT.NONE);
        restoreDefault.setText("Reset all shortcuts to default");
        restoreDefault.addSelectionListener(new CategoryActionsListener(this, itemData, treeViewer));
      } else if (itemData instanceof CommandId cid) {
        List<KeyStrokeUtils> shortcuts = this.keymap.getKeyStrokes(cid);
        // The Add entry appears only below three shortcuts, which keeps the limit of three named
        // in the header text.
        if (shortcuts.size() < 3) {
          MenuItem addShortcut = new MenuItem(contextMenu, SWT.NONE);
          addShortcut.setText("Add shortcut");
          addShortcut.addSelectionListener(new AddShortcutListener(this, itemData, treeViewer));
        }
        // One Remove entry per shortcut; each listener is given the exact keystroke it removes.
        for (KeyStrokeUtils shortcut : shortcuts) {
          MenuItem removeShortcut = new MenuItem(contextMenu, SWT.NONE);
          removeShortcut.setText("Remove " + shortcut.format());
          removeShortcut.addSelectionListener(new RemoveShortcutListener(this, itemData, shortcut, treeViewer));
        }
        MenuItem removeAllShortcuts = new MenuItem(contextMenu, SWT.NONE);
        removeAllShortcuts.setText("Remove all");
        removeAllShortcuts.addSelectionListener(new RemoveItemListener(this, itemData, treeViewer));
        MenuItem resetShortcut = new MenuItem(contextMenu, SWT.NONE);
        resetShortcut.setText("Reset shortcut to default");
        resetShortcut.addSelectionListener(new AddActionListener(this, itemData, treeViewer));
      }
    }));
  }

  /**
   * Opens the key capture dialog for the command and adds the captured keystroke if the dialog
   * returns OK. When the keystroke is already in use, Yes first removes it from the conflicting
   * commands, No keeps it on them too, and Cancel adds nothing. Only the changed rows are
   * refreshed.
   */
  void editShortcut(CommandId commandId, Shell treeParent, TreeViewer treeView) {
    KeyCaptureDialog dialog = new KeyCaptureDialog(this, treeParent, commandId);
    if (dialog.open() != Window.OK) {
      return;
    }

    List<CommandId> overriddenCommands = dialog.getConflictingCommands();
    if (!overriddenCommands.isEmpty()) {
      String title = "Duplicate shortcuts";
      String message = "This shortcut is already assigned to other " +
          "actions. Do you want to remove the shortcut from " +
          "the other actions?";
      String[] buttons = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
      // Buttons are Yes, No, Cancel at indices 0, 1 and 2; Yes is the default.
      int i = Dialogs.ask(treeParent, title, message, MessageDialog.WARNING, buttons, 0);

      boolean cancelClicked = i == 2;
      if (cancelClicked) {
        return;
      }

      boolean yesClicked = i == 0;
      if (yesClicked) {
        overriddenCommands.forEach(overriddenAction -> {
          this.keymap.removeKeyStroke(overriddenAction, dialog.getKeyStroke());
          treeView.refresh(overriddenAction);
        });
      }
    }

    // Reached after Yes, after No, or when there was no conflict.
    this.keymap.addKeyStroke(commandId, dialog.getKeyStroke());
    treeView.refresh(commandId);
  }

  @Override
  public ValidationResult save() {
    // Copies the working keymap into the shortcut manager, then rebinds items so the new shortcuts
    // take effect.
    AppSettings.getInstance().getShortcutManager().load(this.keymap.toMap());
    ActionIdBinder.rebindItems();
    return null;
  }

  @Override
  protected void loadValues() {
  }

  @Override
  public void reload() {
    this.loadValues();
  }

  // Expands everything while a search is active and restores the previous expansion afterwards.
  private void syncExpansion() {
    if (this.isSearchActive()) {
      // The state is saved only on the first call of a search, since later calls would otherwise
      // save the fully expanded state over it.
      if (!this.expansionSaved) {
        this.savedExpanded = this.treeViewer.getExpandedElements();
        this.expansionSaved = true;
      }
      this.treeViewer.expandAll();
    } else if (this.expansionSaved) {
      // Restores the pre-search layout once the search is no longer active.
      this.treeViewer.setExpandedElements(this.savedExpanded);
      this.expansionSaved = false;
    }
  }

  @Override
  public void setSearchOptions(boolean caseSensitive, boolean wholeWord) {
    this.findBar.setSearchOptions(caseSensitive, wholeWord);
    this.findBar.updateMatches();
  }

  @Override
  public int countMatches(String searchString, boolean caseSensitive, boolean w) {
    int matches = 0;
    String needle = caseSensitive ? searchString : searchString.toLowerCase();

    for (ActionCategory ac : ActionCategory.values()) {
      String categoryName = caseSensitive ? ac.getDisplayString() : ac.getDisplayString().toLowerCase();
      if (categoryName.contains(needle)) {
        matches++;
      }
    }

    for (CommandId cid : CommandId.values()) {
      if (cid.isHidden()) {
        continue;
      }
      String actionName = caseSensitive ? cid.getDescription() : cid.getDescription().toLowerCase();
      if (actionName.contains(needle)) {
        matches++;
      }
    }

    // Counting also clears the selection and syncs the expansion, so each search update leaves the
    // tree fully expanded or restored.
    this.treeViewer.setSelection(StructuredSelection.EMPTY);
    this.syncExpansion();
    return matches;
  }

  @Override
  public void cancelSearch() {
    // Closing is skipped when no search is active.
    if (this.findBar.isSearchActive()) {
      this.findBar.close();
    }
  }

  @Override
  public boolean acceptsKey(int code) {
    return true;
  }

  @Override
  public void clearSelection() {
    this.treeViewer.setSelection(StructuredSelection.EMPTY);
  }

  @Override
  public boolean supportsReplace() {
    return false;
  }

  @Override
  public void replace() {
  }

  @Override
  public void replaceAll() {
  }

  @Override
  public boolean isSearchActive() {
    return this.findBar.isSearchActive();
  }

  @Override
  public String getSelectedText() {
    return "";
  }

  @Override
  public void fillContextMenu(Menu contextMenu) {
  }

  @Override
  public void onSearchUpdated(boolean noAutoCollapse) {
    // Rows are refreshed on every update; with noAutoCollapse the user's current expansion is left
    // as it is.
    this.treeViewer.refresh();
    if (noAutoCollapse) {
      return;
    }
    this.syncExpansion();
  }

  @Override
  public boolean isSearchVisible() {
    return this.findBar.isOpen();
  }

  @Override
  public boolean isDisposed() {
    return this.treeViewer.getTree().isDisposed();
  }

  /**
   * Joins the display names along the category's path with " > ", so a path of two categories A
   * then B gives "A > B".
   */
  static String categoryPath(ActionCategory category) {
    return category.getPath()
        .stream()
        .map(ActionCategory::getDisplayString)
        .collect(Collectors.joining(" > "));
  }

  /** Gives the command its default shortcut back, dropping the user's ones. */
  void resetToDefault(CommandId command) {
    // Clearing comes first so that the user's shortcuts are gone; a default of 0 means none,
    // leaving the command with no shortcut.
    this.keymap.clearKeyStrokes(command);
    if (command.getDefaultShortcut() != 0) {
      this.keymap.addKeyStroke(command, KeyStrokeUtils.of(command.getDefaultShortcut()));
    }
  }

  List<ActionCategory> getCategories() {
    return (List<ActionCategory>) visibleCategories();
  }

  List<CommandId> getCommands() {
    return (List<CommandId>) visibleCommands();
  }

  /**
   * Returns the non-hidden commands in enum order, narrowed by ActionFilter with the find bar's
   * pattern while a search is active.
   */
  final List visibleCommands() {
    List<CommandId> commandIds = Arrays.stream(CommandId.values())
        .filter(Predicate.not(CommandId::isHidden))
        .collect(Collectors.toList());

    if (!this.findBar.isSearchActive()) {
      return commandIds;
    }

    return ActionFilter.filter(commandIds, this.findBar.getSearchPattern());
  }

  /**
   * Collects every category on the path of each visible command, so ancestors are included, then
   * drops duplicates and sorts them. For example, commands under A > B and A > C give A, B and C.
   */
  final List visibleCategories() {
    return ((List<CommandId>) this.visibleCommands())
        .stream()
        .flatMap(cid -> cid.getCategory().getPath().stream())
        .distinct()
        .sorted()
        .collect(Collectors.toList());
  }
}
