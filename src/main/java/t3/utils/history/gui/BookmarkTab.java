package t3.utils.history.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.QueryType;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.details.EntryDetailView;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * The saved-queries page of the saved-queries window: the saved queries of one kind, filtered by
 * name, to apply, rename, remove or clear.
 */
public class BookmarkTab implements HistorySubTab, HistoryListener {

    private final HistoryContainer container;
    private final SavedQueriesTab tab;
    private final BookmarkManager manager;
    private final HistoryStoreBase historyStore;
    private final BiConsumer<OpenTarget, Boolean> onApply;
    private final BiConsumer<OpenTarget, Boolean> onApplyAndRun;
    private final QueryType queryType;

    private Composite panel;
    private HistoryTable table;
    private HistoryToolbar toolbar;
    private EntryDetailView detailView;

    public BookmarkTab(HistoryContainer container, SavedQueriesTab tab, BookmarkManager manager,
                       HistoryStoreBase historyStore, BiConsumer<OpenTarget, Boolean> onApply,
                       BiConsumer<OpenTarget, Boolean> onApplyAndRun) {
        this.container = container;
        this.tab = tab;
        this.manager = manager;
        this.historyStore = historyStore;
        this.onApply = onApply;
        this.onApplyAndRun = onApplyAndRun;
        this.queryType = SavedQueriesTab.getQueryType(tab);
    }

    @Override
    public Composite createControl(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().build());

        Composite topBar = new Composite(panel, SWT.NONE);
        topBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        topBar.setLayout(GridLayoutBuilder.create().margins(8, 5).build());
        createHistoryToolbar(topBar);

        Composite searchBar = new Composite(panel, SWT.NONE);
        searchBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        searchBar.setLayout(GridLayoutBuilder.create().margins(8, 8).build());

        Composite tableArea = new Composite(panel, SWT.NONE);
        tableArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tableArea.setLayout(GridLayoutBuilder.create().margins(8, 8).build());
        table = new HistoryTable(tableArea, tab, this, List.of("Name"), this, searchBar);

        createDetailView(panel);
        loadHistory("", false);
        return panel;
    }

    @Override
    public QueryType getQueryType() {
        return queryType;
    }

    /** The saved queries (not folders) whose name contains the query, ignoring case. */
    @Override
    public void loadHistory(String query, boolean selectionCollection) {
        String needle = query == null ? "" : query.trim().toLowerCase();
        List<OpenTarget> items = new ArrayList<>();
        for (OpenTarget item : manager.listResources()) {
            String name = item.getName() == null ? "" : item.getName().toLowerCase();
            if (!item.isFolder() && name.contains(needle)) {
                items.add(item);
            }
        }
        WidgetUtils.asyncExec(WidgetUtils.getDisplay(), () -> {
            table.setEntries(items);
            if (selectionCollection) {
                deselectAll();
            }
            updateButtons();
        });
    }

    @Override
    public void restoreInitialQuery() {
        table.getFindBar().setSearchText("");
        table.getFindBar().updateMatches();
    }

    @Override
    public void createHistoryToolbar(Composite parent) {
        toolbar = new HistoryToolbar(parent, SavedQueryType.BOOKMARK, tab, v -> applyPrimary(), v -> removeSelected(),
            v -> clearAll(), v -> editBookmark());
    }

    @Override
    public HistoryStoreBase getHistoryManager() {
        return historyStore;
    }

    @Override
    public void createDetailView(Composite parent) {
        detailView = new EntryDetailView(parent, tab);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible && table != null) {
            loadHistory(table.getFindBar().getSearchText(), false);
        }
    }

    @Override
    public void deselectAll() {
        if (table != null) {
            table.refresh();
        }
    }

    @Override
    public void updateButtons() {
        int count = table.getSelection().size();
        toolbar.setSingleSelected(count == 1);
        toolbar.setAnySelected(count > 0);
        toolbar.setHasEntries(!table.isEmpty());
    }

    @Override
    public void applyPrimary() {
        apply(onApply);
    }

    @Override
    public void applySecondary() {
        apply(onApplyAndRun);
    }

    private void apply(BiConsumer<OpenTarget, Boolean> action) {
        List<OpenTarget> entries = table.getSelection();
        if (action == null || HistoryPanel.warnIfNoSelection(panel, entries)) {
            return;
        }
        action.accept(entries.get(0), false);
        container.close();
    }

    /** Asks for a new name of the selected saved query and saves it under that name. */
    public void editBookmark() {
        List<OpenTarget> entries = table.getSelection();
        if (HistoryPanel.warnIfNoSelection(panel, entries)) {
            return;
        }
        OpenTarget original = entries.get(0);
        InputDialog dialog = new InputDialog(panel.getShell(), "Edit " + queryType.getTitle(), "Name", original.getName(),
            text -> text == null || text.isBlank() ? "The name must not be blank" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        OpenTarget changed = original.copySameId();
        changed.setName(dialog.getValue().trim());
        changed.markModified();
        if (!original.getBookmarkManager().updateResource(original, changed).isSaved()) {
            Logger.warn("Saved query {} could not be renamed", original.getId());
        }
        loadHistory(table.getFindBar().getSearchText(), false);
    }

    @Override
    public void removeSelected() {
        List<OpenTarget> items = table.getSelection();
        if (items.isEmpty() || !HistoryPanel.confirmRemove(panel, items.size())) {
            return;
        }
        items.forEach(BookmarkManager::deleteResource);
        loadHistory(table.getFindBar().getSearchText(), false);
    }

    @Override
    public void clearAll() {
        if (table.isEmpty() || !HistoryPanel.confirmClear(panel, "the saved queries")) {
            return;
        }
        for (OpenTarget item : manager.listResources()) {
            if (!item.isFolder()) {
                BookmarkManager.deleteResource(item);
            }
        }
        loadHistory("", false);
    }

    @Override
    public void showEntry(OpenTarget item) {
        detailView.showDetails(item);
    }

    @Override
    public void showEntryDetails(OpenTarget item, boolean onBackEnds) {
        detailView.showDetails(item);
    }

    @Override
    public void onDataChanged() {
        if (toolbar != null) {
            updateButtons();
        }
    }
}
