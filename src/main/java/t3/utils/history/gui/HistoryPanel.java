/*
 * Builds and drives the query-history sub tab: a toolbar, a search bar, and a vertical sash
 * holding the history table above an entry preview. Entries come from the HistoryStoreBase,
 * filtered by a query string, and are pushed into the HistoryTable on the display thread. The
 * panel passes itself to the table, and its HistoryListener callbacks refresh the toolbar buttons
 * and the preview. Actions work on the selected entries: they hand one to the onApply,
 * onApplyAndRun or onSave callbacks, or change the store and reload. createControl must run before
 * the methods that use table, toolbar, sash or detailView, because those fields are set only
 * there.
 */
package t3.utils.history.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.details.EntryDetailView;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.utils.QueryType;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.telemetry.Telemetry;
import app.utils.gui.FindReplaceBar;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SashPanel;
import t3.utils.widgets.ToolBarBuilder;
import t3.utils.widgets.WidgetUtils;

public class HistoryPanel implements HistorySubTab, HistoryListener {

    /**
     * Closed after applyPrimary or applySecondary hands on an entry.
     */
    private final HistoryContainer container;
    private final SavedQueriesTab tab;

    /**
     * Root composite from createControl; it also parents the confirmation and warning dialogs and
     * is checked for disposal before reloads.
     */
    private Composite panel;
    private HistoryTable table;

    private HistoryToolbar toolbar;

    private final QueryType queryType;

    private final BookmarkTab bookmarkTab;

    private SashPanel sash;
    private Composite sashHost;
    /**
     * Header bar laid out after the sash; it is excluded from layout while collapsed and shown
     * only after expand.
     */
    private Composite previewHeader;
    /**
     * Holds the table; expand maximizes it inside the sash, which hides the preview.
     */
    private Composite expandedArea;
    private EntryDetailView detailView;

    private final HistoryStoreBase historyStore;
    /**
     * Search text for the first load, also restored by restoreInitialQuery; an absent value
     * becomes an empty string.
     */
    private final Optional<String> initialQuery;

    /**
     * Any of the three callbacks may be null; the action that uses it then logs or returns without
     * doing anything.
     */
    private final BiConsumer<OpenTarget, Boolean> onApply;
    private final BiConsumer<OpenTarget, Boolean> onApplyAndRun;
    private final BiConsumer<SaveTrigger, OpenTarget> onSave;

    public HistoryPanel(HistoryContainer container, SavedQueriesTab tab,
                        HistoryStoreBase historyStore,
                        BiConsumer<OpenTarget, Boolean> onApply,
                        BiConsumer<OpenTarget, Boolean> onApplyAndRun,
                        BiConsumer<SaveTrigger, OpenTarget> onSave,
                        BookmarkTab bookmarkTab,
                        Optional<String> queryString) {

        this.container = container;
        this.tab = tab;
        this.onApply = onApply;
        this.historyStore = historyStore;
        this.onApplyAndRun = onApplyAndRun;
        this.onSave = onSave;
        this.bookmarkTab = bookmarkTab;
        this.initialQuery = queryString;
        // Derived once from the tab and used for the labels and getQueryType.
        this.queryType = SavedQueriesTab.getQueryType(tab);
    }
    
    @Override
    public QueryType getQueryType() {
        return queryType;
    }

    @Override
    public Composite createControl(Composite parent) {

        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().build());

        Composite topBar = new Composite(panel, SWT.NONE);
        topBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        topBar.setLayout(GridLayoutBuilder.create().margins(8, 5).build());

        createHistoryToolbar(topBar);

        WidgetUtils.applyDefaultStyle(panel);

        Composite searchBar = new Composite(panel, SWT.NONE);
        searchBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        searchBar.setLayout(GridLayoutBuilder.create().margins(8, 8).spacing(-1, 0).build());

        sashHost = new Composite(panel, SWT.NONE);
        sashHost.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        sashHost.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 0, 8).spacing(0, 8).build());

        // The sash lives in sashHost, next to the header bar that is created later.
        sash = new SashPanel(sashHost, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        sash.setSashWidth(WidgetUtils.scaled(8));
        expandedArea = new Composite(sash, SWT.NONE);
        expandedArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        expandedArea.setLayout(GridLayoutBuilder.noMargins().build());

        // The panel is passed twice, and the two column titles are the tab-specific title from
        // getTabTitle and the execution time.
        table = new HistoryTable(expandedArea, tab, this, Arrays.asList(getTabTitle(), "Execution date and time"), this, searchBar);

        // Created after the sash, so sashHost lays it out after the sash.
        createCollapsedHeader(sashHost);

        // The preview becomes the sash's second child, after expandedArea.
        createPreviewPanel(sash);

        // Start with both sash children visible and the header hidden.
        collapse();

        // A sash with a single child gives it all the space; otherwise the table gets 60 and the
        // preview 40 of the split.
        if (sash.getChildren() != null && sash.getChildren().length == 1) {
            sash.setWeights(new int[]{100});
        } else {
            sash.setWeights(new int[]{60, 40});
        }

        // First load with the initial query, leaving the selection as it is.
        loadHistory(initialQuery.orElse(""), false);

        return panel;
    }

    @Override
    public void loadHistory(String query, boolean selectionCollection) {
        List<OpenTarget> items = historyStore.findEntries(query);
        WidgetUtils.asyncExec(WidgetUtils.getDisplay(), () -> {
            table.setEntries(items);
            // selectionCollection only triggers deselectAll, which refreshes the table.
            if (selectionCollection) {
                deselectAll();
            }
            updateButtons();
            linkPreview(detailView, table);
        });
    }

    @Override
    public void restoreInitialQuery() {
        if (table != null) {
            FindReplaceBar findBar = table.getFindBar();
            if (!WidgetUtils.isNullOrDisposed(findBar)) {
                findBar.setSearchText(initialQuery.orElse(""));
                findBar.updateMatches();
            }
        }
    }

    /**
     * Builds the header shown while the table is maximized: a titled label and a collapse-up
     * button. It attaches ActionBar, HeaderClickListener and ConflictStrategy, each given this
     * panel.
     */
    protected void createCollapsedHeader(Composite host) {

        previewHeader = new Composite(host, SWT.BORDER);
        previewHeader.setLayout(GridLayoutBuilder.noMargins().numColumns(2).build());
        previewHeader.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .build());
        previewHeader.addMouseListener(new ActionBar(this));

        Label libelle = new Label(previewHeader, SWT.NONE);
        libelle.setText(String.format("%s preview", queryType.getDisplayName()));
        libelle.setLayoutData(GridDataBuilder.create()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(true, false)
            .build());
        libelle.addMouseListener(new HeaderClickListener(this));

        ToolBar expandBar = (ToolBar) ToolBarBuilder.DEFAULT.createToolBar(previewHeader);
        ToolItem expandButton = new ToolItem(expandBar, SWT.PUSH);
        expandButton.setImage(IconFactory.getImage(IconName.CollapseUp));
        expandButton.addSelectionListener(new ConflictStrategy(this));
    }

    /**
     * Shows both sash children again and hides the header. Setting exclude with a zero height hint
     * keeps the header from taking grid space, and the deep layout call re-lays out every nested
     * child.
     */
    protected void collapse() {
        sash.setMaximizedControl(null);
        GridData gd = (GridData) previewHeader.getLayoutData();
        gd.heightHint = 0;
        gd.exclude = true;
        previewHeader.setVisible(false);
        sashHost.layout(true, true);
    }

    /**
     * Builds the lower sash child: a title bar with double-click handlers on the bar and its label
     * that call expand, a button with an ExpandButtonListener, and then the detail view.
     */
    protected void createPreviewPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.BORDER);
        panel.setLayout(
            GridLayoutBuilder.noMargins().margins(0, 0).spacing(0, 0).build()
        );
        panel.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .build());

        Composite toolbarComposite = new Composite(panel, SWT.NONE);
        toolbarComposite.setLayout(GridLayoutBuilder.noMargins().numColumns(2).build());
        toolbarComposite.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .build());
        toolbarComposite.addMouseListener(new HeaderDoubleClickListener(this));
        // Draws a single border side on the title bar in the theme's smooth-border color, falling
        // back to system gray.
        toolbarComposite.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                WidgetUtils.drawSides(e.gc, toolbarComposite, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, true, false, false);
            }
        });

        Label libelle = new Label(toolbarComposite, SWT.NONE);
        libelle.setText(String.format("%s preview", queryType.getDisplayName()));
        libelle.setLayoutData(GridDataBuilder.create()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(true, false)
            .build());
        libelle.addMouseListener(new LabelDoubleClickListener(this));

        final ToolBar expandBar = (ToolBar) ToolBarBuilder.DEFAULT.createToolBar(toolbarComposite);
        final ToolItem expandButton = new ToolItem(expandBar, SWT.PUSH);
        expandButton.setImage(IconFactory.getImage(IconName.ExpandDown));
        expandButton.addSelectionListener(new ExpandButtonListener(this));

        // Sets detailView, which loadHistory, showEntry and showEntryDetails use.
        createDetailView(panel);
    }

    /**
     * The opposite of collapse: the table area fills the sash, the preview is hidden, and the
     * header returns with its natural height (SWT.DEFAULT).
     */
    protected void expand() {
        sash.setMaximizedControl(expandedArea);
        GridData gd = (GridData) previewHeader.getLayoutData();
        gd.heightHint = SWT.DEFAULT;
        gd.exclude = false;
        previewHeader.setVisible(true);
        sashHost.layout(true, true);
    }

    /**
     * Picks the first column's header from the tab; for example, SQL_TAB gives "SQL query". An
     * unknown tab logs a warning and returns "Undefined".
     */
    private String getTabTitle() {

        if (SavedQueriesTab.COLLECTION_TAB.equals(tab)) {
            return "Query";
        }

        if (SavedQueriesTab.SQL_TAB.equals(tab)) {
            return "SQL query";
        }

        if (SavedQueriesTab.INTELLI_SHELL.equals(tab)) {
            return "Shell script";
        }

        if (SavedQueriesTab.AGGREGATION_EDITOR.equals(tab)) {
            return "Aggregation pipeline";
        }

        Logger.warn("Undefined column title");
        return "Undefined";
    }

    @Override
    public void createHistoryToolbar(Composite parent) {
        toolbar = new HistoryToolbar(parent, SavedQueryType.HISTORY, tab, (Consumer<Void>) this::onSaveButton, (Consumer<Void>) this::onRemoveButton, (Consumer<Void>) this::onClearButton, (Consumer<Void>) v -> {});
    }

    private void onSaveButton(Void it) {
        fireAction(SaveTrigger.QUERY_HISTORY_SAVE_BUTTON);
    }

    private void onRemoveButton(Void it) {
        removeSelected();
    }

    private void onClearButton(Void it) {
        clearAll();
    }

    @Override
    public HistoryStoreBase getHistoryManager() {
        return historyStore;
    }

    @Override
    public void createDetailView(Composite parent) {
        this.detailView = new EntryDetailView(parent, tab);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void deselectAll() {
        if (table == null) {
            return;
        }
        table.refresh();
    }

    /**
     * Delegates to the table, so it works only after createControl.
     */
    public List<OpenTarget> getSelectedItems() {
        return table.getSelection();
    }

    public boolean isEmpty() {
        return table.isEmpty();
    }

    @Override
    public void applyPrimary() {

        if (onApply == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        List<OpenTarget> entries = getSelectedItems();

        if (warnIfNoSelection(panel, entries)) {
            return;
        }

        OpenTarget item = entries.get(0);

        Telemetry.INSTANCE.logHistoryItemApplied(tab);

        onApply.accept(item, false);

        container.close();
    }

    @Override
    public void applySecondary() {

        if (onApplyAndRun == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        List<OpenTarget> entries = getSelectedItems();

        if (warnIfNoSelection(panel, entries)) {
            return;
        }

        OpenTarget item = entries.get(0);

        onApplyAndRun.accept(item, false);

        container.close();
    }

    @Override
    public void removeSelected() {

        List<OpenTarget> items = getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        if (!confirmRemove(panel, items.size())) {
            return;
        }

        WidgetUtils.syncExec(WidgetUtils.getDisplay(), () -> {
            if (historyStore.removeEntries(items)) {
                WidgetUtils.runIfNotDisposed(panel, () -> loadHistory("", false));
            }
        });
    }

    @Override
    public void clearAll() {
        if (!confirmClear(panel, "the history")) {
            return;
        }
        WidgetUtils.syncExec(WidgetUtils.getDisplay(), () -> {
            historyStore.clearEntries();
            WidgetUtils.runIfNotDisposed(panel, () -> loadHistory("", false));
        });
    }

    /**
     * Saves only when exactly one entry is selected; zero or several entries only log. The trigger
     * tells onSave whether the toolbar button or the context menu started the save.
     */
    void fireAction(SaveTrigger action) {

        if (onSave == null) {
            return;
        }

        List<OpenTarget> entries = getSelectedItems();

        if (entries == null || entries.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        if (entries.size() > 1) {
            Logger.debug("Multiple items selected");
            return;
        }

        OpenTarget item = entries.get(0);

        onSave.accept(action, item);
    }

    @Override
    public void updateButtons() {

        int count = getSelectedItems().size();
        toolbar.setSingleSelected(count == 1);
        toolbar.setAnySelected(count > 0);
        toolbar.setHasEntries(!isEmpty());
    }

    @Override
    public void showEntry(OpenTarget history) {
        detailView.showDetails(history);
    }

    @Override
    public void showEntryDetails(OpenTarget history, boolean docView) {
        detailView.showDetails(history);
    }

    @Override
    public void onDataChanged() {
        updateButtons();
    }

    /** Asks whether to remove the given number of selected entries. */
    static boolean confirmRemove(Composite parent, int count) {
        // A count of 1 reads "the selected entry"; a count of 3 reads "3 selected entries".
        String what = count == 1 ? "the selected entry" : count + " selected entries";
        return Dialogs.confirm(parent.getShell(), "Remove entries", "Do you want to remove " + what + "?");
    }

    /** Asks whether to remove every entry of what is named. */
    static boolean confirmClear(Composite parent, String what) {
        return Dialogs.confirm(parent.getShell(), "Clear all", "Do you want to remove all entries of " + what + "?");
    }

    /** True, after telling the user so, when no entry is selected. */
    static boolean warnIfNoSelection(Composite parent, List<OpenTarget> entries) {
        if (entries != null && !entries.isEmpty()) {
            return false;
        }
        // Returns true so callers stop; a null list counts as no selection.
        Dialogs.showWarning(parent.getShell(), "No entry selected", "Please select an entry first.");
        return true;
    }

    /** Shows the first selected entry of the table in the preview. */
    static void linkPreview(EntryDetailView view, HistoryTable table) {
        List<OpenTarget> selection = table.getSelection();
        // Nothing happens without a view or with an empty selection; only the first entry is
        // shown.
        if (view != null && !selection.isEmpty()) {
            view.showDetails(selection.get(0));
        }
    }
}
