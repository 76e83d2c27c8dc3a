/*
 * Builds a resizable preferences dialog with a left column (search box, account panel, category
 * tree) and a right detail pane. The detail pane stacks each category page's control and shows
 * whichever one the tree selects. Search text of three or more characters is run against every
 * page and against node names, and the hits are collected into the shared sets matchedNodes and
 * matchedElements before the tree is refreshed. Under a limited license the collection-history and
 * JDBC-driver nodes are detached and kept in fields, so that a later license change can reattach
 * them. Pressing OK validates and applies every page depth-first, stopping at the first failure,
 * then saves settings and handles collection-history toggles and restart notices.
 */
package t3.utils.gui.preferences;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import eldanex.mongodb.app.AppLauncher;
import t3.common.license.LicenseInfo;
import app.utils.AppInfo;
import app.utils.Platform;
import app.utils.uuid.AppSettings;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import app.utils.gui.ColorFactory;
import app.utils.gui.PlaceholderTextField;
import app.utils.gui.TextChangeListener2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationEntry;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.license.AccountInfo;
import t3.utils.gui.license.LicenseRegistry;
import t3.utils.gui.dialogs.preferences.pages.CollectionHistoryControl;
import t3.utils.gui.collection.DocumentSettingsPage;
import t3.utils.gui.collection.AccountLicensePage;
import t3.utils.gui.collection.ViewPreferencesPage;
import t3.utils.gui.highlight.BackgroundComposite;
import t3.utils.gui.highlight.CategoryNode;
import t3.utils.gui.highlight.CategorySearchIndex;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.highlight.PreferencesBuilder;
import t3.utils.gui.highlight.AccountPanel;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public class PreferencesDialog extends TrayDialog implements PreferencesPage {
   private static final int DEFAULT_EXPAND_LEVEL = 2;
   /**
    * Theme colour with a fixed RGB fallback, applied to every left-column composite so the search
    * bar, tree page and empty page share one shade.
    */
   private final Color backgroundColor = Theme.getColor("alternate-background", new RGB(227, 227, 227));
   /**
    * The profile node is not one of rootNode's roots. It is built in showProfileAndLicensePage,
    * searched separately by the search listener, never visited by okPressed, and rebuilt on
    * Windows theme changes.
    */
   CategoryNode profileNode;
   /**
    * Holds the node detached by removePage while the license is limited, so that addPage can
    * restore it; it stays null until a removal happens.
    */
   private CategoryNode collectionHistoryNode;
   private CategoryNode jdbcDriversNode;
   private Label hintLabel;
   private PreferenceCategoryType initialSelection;
   /**
    * Snapshot of the license taken at the last rebuild; onThemeChanged compares it with the
    * current license to decide whether pages must be removed or restored.
    */
   private LicenseInfo appearanceState = AppInfo.getLicense();
   TreeViewer treeViewer;
   CategorySearchIndex rootNode;
   /**
    * Nodes whose names matched the current query. It is cleared on every new query and refilled
    * with all roots when the query is shorter than three characters.
    */
   Set matchedNodes = new HashSet();
   /**
    * Pages whose highlight call reported a match for the current query.
    */
   Set matchedElements = new HashSet();

   /**
    * Left-column stack that switches between treePage and the "Nothing to show" emptyPage.
    */
   private Composite pageStack;
   private StackLayout pageStackLayout;
   private Composite treePage;
   private Composite treeHost;
   private Composite emptyPage;

   /**
    * Right-column stack that switches between the placeholder prompt and detailPage, which holds
    * the header and the stacked page controls.
    */
   private Composite detailStack;
   private StackLayout detailStackLayout;
   private Composite placeholderPage;
   private Composite detailPage;
   DetailHeader detailHeader;
   Composite detailContent;
   StackLayout detailContentLayout;
   AccountPanel profileSelector;

   /**
    * Runnables collected through PreferencesBuilder's callback, run in order after the license
    * state flips.
    */
   private List refreshActions = new ArrayList();
   /**
    * Last query the search listener handled; resetting it to null forces the next text event to be
    * processed again.
    */
   private String lastFilter = null;
   private PlaceholderTextField searchBox;

   /**
    * initialSelection may be null, in which case the profile page stays shown after the model is
    * built.
    */
   PreferencesDialog(Shell windowShell, PreferenceCategoryType initialSelection) {
      super(windowShell);
      this.initialSelection = initialSelection;
   }

   /**
    * The order matters: createDetailPane must run before createTree, because createTree reaches
    * initModel, which fills detailContent and detailHeader. The shell is centred only after the
    * content exists.
    */
   protected Control createDialogArea(Composite parent) {
      Composite container = (Composite)super.createDialogArea(parent);
      container.setLayout(GridLayoutBuilder.create().numColumns(3).equalWidth(false).spacing(0, 0).margins(0, 0).build());
      container.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      createTreePane(container);
      WidgetUtils.addVerticalSeparator(container);
      createDetailPane(container);
      WidgetUtils.setSpacing(container, new Point(3, 1));
      createTree();
      centerShell();
      return container;
   }

   /**
    * The column is fixed at a width hint of 238 and grabs only vertically. The tree itself is
    * added to treeHost later by createTree.
    */
   private void createTreePane(Composite parent) {
      Composite leftBar = new Composite(parent, SWT.NONE);
      leftBar.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
      leftBar.setLayoutData(
         GridDataBuilder.create().grab(false, true).align(SWT.FILL, SWT.FILL).hint(238, -1).build()
      );

      Composite searchBarContainer = new BackgroundComposite(leftBar, SWT.NONE);
      searchBarContainer.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(15, 15).build());
      searchBarContainer.setLayoutData(
         GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build()
      );
      searchBarContainer.setBackground(backgroundColor);
      createSearchBar(searchBarContainer);

      pageStack = new Composite(leftBar, SWT.NONE);
      pageStackLayout = new StackLayout();
      pageStack.setLayout(pageStackLayout);
      pageStack.setLayoutData(
         GridDataBuilder.create().grab(true, true).build()
      );

      treePage = new BackgroundComposite(pageStack, SWT.NONE);
      treePage.setLayout(GridLayoutBuilder.create().spacing(0, 15).build());
      treePage.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      treePage.setBackground(backgroundColor);
      createProfileSelector(treePage);
      // hintLabel holds the separator under the account panel; the search listener hides it and
      // excludes it from layout when the profile does not match.
      hintLabel = WidgetUtils.addHorizontalSeparator(treePage);
      treeHost = new BackgroundComposite(treePage, SWT.NONE);
      treeHost.setLayout(GridLayoutBuilder.create().margins(15, 0).build());
      treeHost.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      treeHost.setBackground(backgroundColor);

      emptyPage = new BackgroundComposite(pageStack, SWT.NONE);
      emptyPage.setLayout(GridLayoutBuilder.create().margins(15, 200).build());
      emptyPage.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      emptyPage.setBackground(backgroundColor);
      Label label = new Label( emptyPage, SWT.NONE);
      label.setText( "Nothing to show" );
      label.setLayoutData(
         GridDataBuilder.create().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).build()
      );
      label.setBackground(backgroundColor);

      // The tree page is visible until a search finds nothing.
      pageStackLayout.topControl = treePage;
      leftBar.layout();
   }

   private void createSearchBar(Composite parent) {
      Composite searchBar = new BackgroundComposite(parent, SWT.NONE);
      searchBar.setLayout(GridLayoutBuilder.create().build());
      searchBar.setLayoutData(
         GridDataBuilder.create().grab(true, false).build()
      );
      searchBar.setBackground(backgroundColor);
      searchBox = new PlaceholderTextField(searchBar,
         "Search",
         SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH
      );
      searchBox.setLayoutData(
         GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build()
      );
      searchBox.setBackground(backgroundColor);
      searchBox.addChangeListener(
        (TextChangeListener2) () -> {
            // The value is read through Optional.get, so the listener expects the field to report
            // a value whenever it fires.
            String newVal = (String)searchBox.getValue().get();
            // Events that repeat the previous text are ignored. The first event is always
            // processed because lastFilter starts as null.
            if (lastFilter == null || !lastFilter.equals(newVal)) {
               lastFilter = newVal;
               // Both sets are emptied before recomputing so that no hits from the previous query
               // survive.
               matchedNodes.clear();
               matchedElements.clear();
               boolean appChanged;
               boolean profileMatch;
               // filtering starts at three characters
               if (!Strings.isNullOrEmpty(newVal) && newVal.length() >= 3) {
                  // The profile node sits outside rootNode, so it is matched on its own: by its
                  // lowercased name containing the query as typed, and by its page's highlight.
                  appChanged = profileNode.getName().toLowerCase().contains(newVal);
                  profileMatch = profileNode.getPage().highlight(newVal);
                  matchedNodes.addAll(rootNode.search(newVal));
                  // Every root and all its descendants are walked depth-first with a stack.
                  // highlight is called on each page, not only until the first hit, so every page
                  // updates its own highlighting.
                  for (CategoryNode root : rootNode.getRoots()) {
                     PreferencePageBase page = root.getPage();
                     if (page.highlight(newVal)) {
                        matchedElements.add(page);
                     }
                     Deque<CategoryNode> stack = new ArrayDeque<>(root.getChildren());
                     while (!stack.isEmpty()) {
                        CategoryNode node = stack.pop();
                        PreferencePageBase childPage = node.getPage();
                        // The page's control is requested before highlight is called; the returned
                        // value is not used.
                        childPage.getControl();
                        if (childPage.highlight(newVal)) {
                           matchedElements.add(childPage);
                        }
                        stack.addAll(node.getChildren());
                     }
                  }
                  // Three outcomes are possible. If nothing matched anywhere, the empty page and
                  // placeholder are shown. If only the profile matched, the account panel is shown
                  // with the tree hidden. If tree items matched, the tree is shown, with the
                  // account panel and separator only when the profile also matched.
                  if (matchedNodes.isEmpty() && matchedElements.isEmpty()) {
                     if (!appChanged && !profileMatch) {
                        pageStackLayout.topControl = emptyPage;
                        pageStack.layout();
                        detailStackLayout.topControl = placeholderPage;
                        detailStack.layout();
                     } else {
                        profileSelector.setVisible(true);
                        hintLabel.setVisible(false);
                        ((GridData)hintLabel.getLayoutData()).exclude = true;
                        treeHost.setVisible(false);
                        ((GridData)treeHost.getLayoutData()).exclude = true;
                        pageStackLayout.topControl = treePage;
                        pageStack.layout();
                        detailStackLayout.topControl = detailPage;
                        detailStack.layout();
                        treePage.layout();
                     }
                  } else {
                     if (!appChanged && !profileMatch) {
                        profileSelector.setVisible(false);
                        hintLabel.setVisible(false);
                        ((GridData)hintLabel.getLayoutData()).exclude = true;
                     } else {
                        profileSelector.setVisible(true);
                        hintLabel.setVisible(true);
                        ((GridData)hintLabel.getLayoutData()).exclude = false;
                     }
                     treeHost.setVisible(true);
                     ((GridData)treeHost.getLayoutData()).exclude = false;
                     pageStackLayout.topControl = treePage;
                     pageStack.layout();
                     detailStackLayout.topControl = detailPage;
                     detailStack.layout();
                     treePage.layout();
                     // Expanding everything makes matches inside nested categories visible; the
                     // auto-expand level also governs nodes added afterwards.
                     treeViewer.setAutoExpandLevel(2);
                     treeViewer.expandAll();
                  }
               } else {
                  // The query is empty or shorter than three characters, for example after
                  // backspacing "colo" to "co". The full view is restored, highlights are cleared
                  // on the profile page and every tree page, matchedNodes is refilled with the
                  // roots, and the tree collapses.
                  treeHost.setVisible(true);
                  ((GridData)treeHost.getLayoutData()).exclude = false;
                  profileSelector.setVisible(true);
                  hintLabel.setVisible(true);
                  ((GridData)hintLabel.getLayoutData()).exclude = false;
                  treePage.layout();
                  profileNode.getPage().clearHighlights();
                  for (CategoryNode root : rootNode.getRoots()) {
                     root.getPage().clearHighlights();
                     Deque<CategoryNode> stack = new ArrayDeque<>(root.getChildren());
                     while (!stack.isEmpty()) {
                        CategoryNode node = stack.pop();
                        node.getPage().clearHighlights();
                        stack.addAll(node.getChildren());
                     }
                  }
                  matchedNodes.addAll(rootNode.getRoots());
                  pageStackLayout.topControl = treePage;
                  pageStack.layout();
                  detailStackLayout.topControl = detailPage;
                  detailStack.layout();
                  treeViewer.collapseAll();
               }
               // Refreshing makes the tree re-run its filter and labels against the updated sets.
               treeViewer.refresh();
            }
         }
      );
   }

   /**
    * The panel starts from the registry's license summary and is later updated by the account
    * page's callback.
    */
   private void createProfileSelector(Composite parent) {
      ProfileSelectorListener listener = new ProfileSelectorListener( this );
      profileSelector = new AccountPanel(parent, listener);
      profileSelector.update(LicenseRegistry.createLicenseSummary());
   }

   /**
    * Builds a single-column, headerless tree inside treeHost, wires selection to the detail pane,
    * then fills the model.
    */
   private void createTree() {
      Composite treeComposite = new BackgroundComposite( treeHost, SWT.NONE );
      treeComposite.setLayoutData(
         GridDataBuilder.create().grab( true, true).build()
      );
      TreeColumnLayout treeLayout = new TreeColumnLayout();
      treeComposite.setLayout(treeLayout);
      Tree tree = (Tree)WidgetFactory.TREE.create(treeComposite);
      // the factory's trees show their column headers (Keymap names its columns); this one has none
      tree.setHeaderVisible(false);
      tree.setLayoutData(
         GridDataBuilder.create().grab( true, true).build()
      );
      tree.setBackground(treeHost.getBackground());
      treeViewer = new TreeViewer( tree );
      // Hash lookup speeds up mapping elements to tree items, which setSelection on CategoryNode
      // objects relies on.
      treeViewer.setUseHashlookup(true);
      // keep the focus rectangle from being drawn
      treeViewer.getTree().addListener(SWT.EraseItem, (e) -> {
         e.detail &= ~4;
      });
      treeViewer.getTree().setToolTipText( "" );
      treeViewer.setContentProvider( new PreferenceContentProvider( this ) );
      TreeColumn column = new TreeColumn(tree, SWT.NONE);
      // A single column with weight 100 takes the full width of the tree under TreeColumnLayout.
      ColumnWeightData wd = new ColumnWeightData(100);
      treeLayout.setColumnData(column, wd);
      TreeViewerColumn tvColumn = new TreeViewerColumn(treeViewer, column);
      tvColumn.setLabelProvider( new BaseNode( this ) );
      treeViewer.addSelectionChangedListener(
        (event) -> {
            IStructuredSelection selection = event.getStructuredSelection();
            if (selection != null && !selection.isEmpty()) {
               // Selecting a tree node gives the account panel the tree host's plain colours, so
               // it no longer looks selected.
               profileSelector.setColors(treeHost.getBackground(), treeHost.getForeground());
               CategoryNode node = (CategoryNode)selection.getFirstElement();
               // The header is updated even for a node without a page; in that case the previous
               // content stays on top.
               detailHeader.setNode(node);
               if (node.getPage() != null) {
                  detailContentLayout.topControl = node.getPage().getControl();
               }
               detailContent.layout();
            }
         }
      );
      initModel();
   }

   /**
    * Profile page first, then the category tree. The builder receives detailContent as the parent
    * for page controls, a callback that selects a node, and a callback that collects refresh
    * actions. matchedNodes is seeded with the roots before the filter is attached.
    */
   private void initModel() {
      showProfileAndLicensePage();
      rootNode =
         PreferencesBuilder.create(
            detailContent,
            (node) -> treeViewer.setSelection(new StructuredSelection(node)),
            (r) -> addRefreshAction((Runnable) r)
         );
      matchedNodes.addAll(rootNode.getRoots());
      treeViewer.addFilter(
         new NodeContentProvider( this )
      );
      treeViewer.setInput(rootNode.getRoots().toArray(new CategoryNode[0]));
      // A limited license detaches collection history from the roots and JDBC drivers from the
      // External Tools children, keeping both nodes for a later restore.
      if (AppInfo.getLicense().isLimited()) {
         collectionHistoryNode = this.removePage(rootNode.getRoots(), PreferenceCategoryType.COLLECTION_HISTORY);
         jdbcDriversNode = this.removePage(rootNode.find(PreferenceCategoryType.EXTERNAL_TOOLS).getChildren(), PreferenceCategoryType.JDBC_DRIVERS);
      }

      treeViewer.refresh();
      // The account panel starts in selection colours, matching the profile page that
      // showProfileAndLicensePage put on top. Windows with theming enabled uses the system
      // list-selection colours.
      if (Platform.isWindows() && ThemeSettings.INSTANCE.isEnabled()) {
         profileSelector.setColors(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION), Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
      } else {
         profileSelector.setColors(ColorFactory.getSelectionBackground(), ColorFactory.getSelectionForeground());
      }

      // The requested category is selected only if the tree contains it; a detached node yields
      // null and is skipped.
      if (initialSelection != null) {
         CategoryNode node = rootNode.find(initialSelection);
         if (node != null) {
            treeViewer.setSelection(new StructuredSelection(node));
         }
      }
   }

   /**
    * The account callback pushes updated account info into the panel, and the theme callback is
    * onThemeChanged. The new page is shown at once in the header and content stack.
    */
   private void showProfileAndLicensePage() {
      AccountLicensePage page =
         new AccountLicensePage(
            detailContent,
            (i) -> profileSelector.update((AccountInfo) i),
            this::onThemeChanged
         );
      profileNode = new CategoryNode(PreferenceCategoryType.PROFILE_AND_LICENSE, page);
      detailHeader.setNode(profileNode);
      detailContentLayout.topControl = profileNode.getPage().getControl();
      detailContent.layout();
   }

   /**
    * On Windows the profile page is disposed and rebuilt. Clearing lastFilter and re-setting the
    * same text then makes the search listener run again, so the current query's highlights reach
    * the new page.
    */
   private void onThemeChanged() {
      if (Platform.isWindows()) {
         profileNode.getPage().getControl().dispose();
         showProfileAndLicensePage();
         lastFilter = null;
         searchBox.setText( searchBox.getValue().isPresent() ? (String)searchBox.getValue().get() : "" );
      }

      // only rebuild when the license state has changed
      if ((!this.appearanceState.isLimited() || !AppInfo.getLicense().isLimited()) && (this.appearanceState.isLimited() || AppInfo.getLicense().isLimited())) {
         // The condition above holds only when exactly one of the snapshot and the current license
         // is limited. For example, limited before and full now rebuilds and restores pages, while
         // limited before and limited now does nothing.
         this.appearanceState = AppInfo.getLicense();
         ((ViewPreferencesPage)rootNode.find(PreferenceCategoryType.APPEARANCE).getPage()).updateVisibility();
         ((DocumentSettingsPage)rootNode.find(PreferenceCategoryType.BEHAVIOR).getPage()).refreshHistoryEnabled();
         // Removing stores the detached nodes in fields; restoring reuses them, and addPage
         // ignores a node that is still null.
         if (AppInfo.getLicense().isLimited()) {
            collectionHistoryNode = removePage(rootNode.getRoots(), PreferenceCategoryType.COLLECTION_HISTORY);
            jdbcDriversNode = removePage(rootNode.find(PreferenceCategoryType.EXTERNAL_TOOLS).getChildren(), PreferenceCategoryType.JDBC_DRIVERS);
         } else {
            addPage(rootNode.getRoots(), collectionHistoryNode);
            addPage(rootNode.find(PreferenceCategoryType.EXTERNAL_TOOLS).getChildren(), jdbcDriversNode);
         }

         // The actions registered while the pages were being built are run, then the tree is
         // refreshed.
         for (Object action : refreshActions) {
            ((Runnable)action).run();
         }

         treeViewer.refresh();
      }

   }

   /**
    * The node is found anywhere through the index, removed from the collection the caller passes
    * (its parent's list), dropped from the search index under its lowercased name, and removed
    * from both match sets. Returns the node, or null if it was not found.
    */
   private CategoryNode removePage(Collection collection, PreferenceCategoryType page) {
      CategoryNode result = rootNode.find(page);
      if (result != null) {
         collection.remove(result);
         rootNode.removeFromIndex(result, result.getName().toLowerCase());
         matchedNodes.remove(result);
         matchedElements.remove(result.getPage());
      }

      return result;
   }

   /**
    * A disposed control is recreated before the node is reinserted. The node is put back into the
    * search index and both match sets, so it shows up even while a filter is active.
    */
   private void addPage(Collection collection, CategoryNode node) {
      if (node != null) {
         if (node.getPage().isControlDisposed()) {
            node.getPage().getControl();
         }

         collection.add(node);
         rootNode.addToIndex(node, node.getName().toLowerCase());
         matchedNodes.add(node);
         matchedElements.add(node.getPage());
      }
   }

   /**
    * Builds the placeholder prompt and detailPage (header, separator and content stack). The
    * content stack's top control is the selected page's control.
    */
   private void createDetailPane(Composite parent) {
      detailStack = new Composite(parent, SWT.NONE);
      detailStackLayout = new StackLayout();
      detailStack.setLayout(detailStackLayout);
      detailStack.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      placeholderPage = new Composite(detailStack, SWT.NONE);
      placeholderPage.setLayout(GridLayoutBuilder.create().spacing(20, 20).margins(0, 15).build());
      placeholderPage.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      Label stub = new Label(placeholderPage, SWT.NONE);
      stub.setText( "Select configuration element in the tree to edit its settings" );
      stub.setLayoutData(
         GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, true).build()
      );
      detailPage = new Composite(detailStack, SWT.NONE);
      detailPage.setLayout(GridLayoutBuilder.create().spacing(20, 10).margins(0, 15).build());
      detailPage.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      Composite headerBar = new Composite(detailPage, SWT.NONE);
      headerBar.setLayout(GridLayoutBuilder.create().margins(30, 0).extendedMargins(0, 0, 0, 5).build());
      headerBar.setLayoutData(
         GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build()
      );
      detailHeader = new DetailHeader( this, headerBar );
      WidgetUtils.addHorizontalSeparator(detailPage);
      detailContent = new Composite(detailPage, SWT.NONE);
      detailContentLayout = new StackLayout();
      detailContent.setLayout(detailContentLayout);
      detailContent.setLayoutData(
         GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
      );
      // detailPage is shown first; only an empty search result switches to the placeholder.
      detailStackLayout.topControl = detailPage;
      detailStack.layout();
   }

   private void addRefreshAction(Runnable action) {
      refreshActions.add(action);
   }

   protected boolean isResizable() {
      return true;
   }

   /**
    * The size is DPI-scaled and 70 pixels wider on Linux; configureShell also uses it as the
    * minimum size.
    */
   protected Point getInitialSize() {
      return new Point( WidgetUtils.scaleWidth(Platform.isLinux() ? 970 : 900), WidgetUtils.scaleHeight(700) );
   }

   protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText( "Preferences" );
      newShell.setSize(this.getInitialSize());
      newShell.setMinimumSize(this.getInitialSize());
   }

   /**
    * The button bar gets two columns, and the left box grabs the extra width so that OK and Cancel
    * sit on the right. Each box starts with zero columns because Dialog.createButton adds a column
    * to its parent's GridLayout for each button.
    */
   protected void createButtonsForButtonBar(Composite parent) {
      ((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
      parent.setLayoutData(
         GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build()
      );
      ((GridLayout)parent.getLayout()).numColumns = 2;
      Composite leftBox = new Composite(parent, SWT.NONE);
      leftBox.setLayout(GridLayoutBuilder.create().numColumns(0).spacing(5, 0).build());
      leftBox.setLayoutData(
         GridDataBuilder.create().grab(true, false).build()
      );
      Button resetButton = this.createButton(leftBox, 2, "Reset all to default", false);
      resetButton.setText("Reset all to default");
      resetButton.addSelectionListener(new ResetButtonListener(this)
      );
      resetButton.setVisible(false);
      Composite rightBox = new Composite(parent, SWT.NONE);
      rightBox.setLayout(GridLayoutBuilder.create().numColumns(0).spacing(5, 0).build());
      rightBox.setLayoutData(
         GridDataBuilder.create().build()
      );
      this.createButton(rightBox, IDialogConstants.OK_ID, "OK", true);
      this.createButton(rightBox, IDialogConstants.CANCEL_ID, "Cancel", false);
   }

   /**
    * The failing node is selected first, so its page is visible behind the error dialog; then the
    * result's optional follow-up action runs.
    */
   private void showValidationError(CategoryNode page, ValidationResult result) {
      this.treeViewer.setSelection(new StructuredSelection(page));
      Dialogs.showError(this.getShell(), result.title, result.description);
      if (result.action != null) {
         result.action.run();
      }

   }

   /**
    * Pages are visited depth-first. For each page the restart flag is collected, then validate and
    * apply run. The first non-null result stops the walk and keeps the dialog open, but pages
    * visited earlier have already applied. Any exception is logged and shown, and the dialog stays
    * open.
    */
   protected void okPressed() {
      try {
         boolean restartRequired = false;
         ValidationResult result = null;
         Deque<CategoryNode> stack = new ArrayDeque<>();
         stack.addAll(rootNode.getRoots());
         while(!stack.isEmpty()) {
            CategoryNode rootPage = stack.pop();
            PreferencePageBase page = rootPage.getPage();
            if (page.requiresRestart()) {
               restartRequired = true;
            }
            result = page.validate();
            if (result != null) {
               this.showValidationError(rootPage, result);
               return;
            }
            result = page.apply();
            if (result != null) {
               this.showValidationError(rootPage, result);
               return;
            }
            stack.addAll(rootPage.getChildren());
         }
         AppSettings.getInstance().save();
         // find returns null when collection history was detached for a limited license, so toggle
         // handling is skipped.
         CategoryNode collectionHistoryPage = rootNode.find(PreferenceCategoryType.COLLECTION_HISTORY);
         if (collectionHistoryPage != null) {
            CollectionHistoryControl historyPage = (CollectionHistoryControl)collectionHistoryPage.getPage();
            // Turning history off disables it; turning it on logs telemetry and then enables it.
            // Neither branch runs if the toggle was left unchanged.
            if (historyPage.wasToggledTo( false )) {
               CollectionHistoryHelper.disableCollectionHistory();
            } else if (historyPage.wasToggledTo( true )) {
               Telemetry.INSTANCE.logCollectionHistoryEnabledViaPrefTabGlobally();
               CollectionHistoryHelper.enableCollectionHistory();
            }
         }
         // The restart notice offers a restart action but does not force one; the dialog closes
         // regardless.
         if (restartRequired) {
            NotificationManager.INSTANCE.showDialog(
               new NotificationEntry(
                  NotificationType.INFO,
                  "Restart required",
                  "One or more preferences that require an application restart have been changed.",
                  "Restart now",
                  AppLauncher::restart
               )
            );
         }
         super.okPressed();
      } catch (Exception e) {
         Logger.error(e);
         Dialogs.showException( this.getShell(), "Error", e );
      }
   }

   /**
    * Centres the dialog on the current tab opener's shell. For example, a parent at x=100 with
    * width 1200 and a 900-wide dialog gives x = (1200-900)/2 + 100 = 250.
    */
   private void centerShell() {
      Rectangle parentShellBounds = TabOpener.getCurrent().getShell().getBounds();
      Rectangle dialogShellBounds = this.getShell().getBounds();
      int centeredX = (parentShellBounds.width - dialogShellBounds.width) / 2 + parentShellBounds.x;
      int centeredY = (parentShellBounds.height - dialogShellBounds.height) / 2 + parentShellBounds.y;
      this.getShell().setLocation(new Point(centeredX, centeredY));
   }
}
