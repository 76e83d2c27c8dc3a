package eldanex.gui;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import app.utils.AppInfo;
import app.utils.CollationConverter;
import app.utils.EditionFeature;
import app.utils.Refreshable;
import app.utils.connman.Connection2;
import t3.eldanex.gui.actions.QueryEditorState;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.actions.TreeOwner;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.collectionview.CollectionViewStore;
import t3.utils.collectionview.MenuDropdownListener;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.history.gui.HistoryContainer;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.history.gui.SavedQueryType;
import t3.utils.mapreduce.MapReduceHandler;
import t3.utils.query.ReportSource;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Collection tab opened from the connection tree on one collection: its documents are paged with
 * find queries from the first page, beside the visual query builder, the query code and the explain
 * plan. Its query is saved, loaded and kept in the query history as the collection tabs' queries are.
 */
public class CollectionView extends CollectionTab2 implements ScriptEditor, TreeOwner, Refreshable, MapReduceHandler, ReportSource {

    private final QueryEditorState queryState;

    /** The default query of each collection, which its tab opens with. */
    private static final MenuDropdownListener defaultQueryStore = new MenuDropdownListener();

    // names the loaded saved query in the tab's tool tip
    private final DocsView queryView = new DocsView() {
        @Override
        public void setRedraw(boolean redraw) {
            CollectionView.this.setRedraw(redraw);
        }

        @Override
        public void showQuery(OpenTarget query) {
            setSearchText(query == null ? null : String.valueOf(query.getDisplayName()));
        }

        @Override
        public void setSearchText(String text) {
            if (!WidgetUtils.isNullOrDisposed(getTitleControl())) {
                getTitleControl().setToolTipText(text);
            }
        }
    };

    CollectionView(FocusableControl pane, TabOpener appWindow, Connection2 connection, ComboField field,
            String databaseName, String collectionName) {
        super(pane, appWindow, connection, field, collectionName, databaseName);
        queryState = new QueryEditorState(this, field);
        putQuery(defaultQueryStore.load(connection, databaseName, collectionName));
    }

    public static CollectionView create(FocusableControl pane, TabOpener appWindow, Connection2 connection,
            ComboField field, String databaseName, String collectionName) {
        return new CollectionView(pane, appWindow, connection, field, databaseName, collectionName);
    }

    @Override
    public void setScript(String script) {
        setFilterText(script);
    }

    @Override
    public void setCursor(int pageSize, int offset) {
        requery(pageSize, offset);
    }

    /** Names the tab after the report that it shows. */
    public void setReportName(String reportName) {
        getTitleControl().setText(reportName);
    }

    /** Puts the filter into the query box, for the next run. */
    public void setFilterText(String filter) {
        filterText.setText(filter);
    }

    /** Each query run from the tab goes into the query history; one that does not parse does not run. */
    @Override
    void refreshResults() {
        super.refreshResults();
        if (buildCurrentQuery() != null) {
            CollectionViewStore.getInstance().record(currentQuery());
        }
    }

    private CollectionTarget currentQuery() {
        return CollectionTarget.of(filterText.getText(), getProjectionText(), getSortText(), getLimit(), getSkip(), false,
                CollationConverter.collationToJson(getCollation()));
    }

    /** Puts a saved or past query into the query bar. */
    private void showQuery(OpenTarget target) {
        if (!confirmDiscardChanges()) {
            return;
        }
        CollectionTarget query = (CollectionTarget) target;
        putQuery(query);
        loadQuery(query, true);
    }

    private void putQuery(CollectionTarget query) {
        filterText.setText(query.getQuery());
        projectionText.setText(query.getProjection());
        sortText.setText(query.getSort());
        skipText.setText(Integer.toString(query.getSkip()));
        limitText.setText(Integer.toString(query.getLimit()));
        collationText.setText(query.getCollation() == null ? "" : query.getCollation());
    }

    /** Makes the query in the bar the collection's default, which its tab opens with from now on. */
    void saveDefaultQuery() {
        defaultQueryStore.store(getConnection(), databaseName, collectionName, currentQuery());
        NotificationManager.INSTANCE.showNotice(getShell(), NotificationType.INFO,
                "Your new default query has been successfully set. It will be loaded every time you open this collection.");
    }

    @Override
    public QueryEditorState model() {
        return queryState;
    }

    @Override
    public DocsView view() {
        return queryView;
    }

    /** File > Load query: the saved queries, beside the query history. */
    @Override
    public void loadQuery() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        new HistoryContainer(getShell(), SavedQueriesTab.COLLECTION_TAB, SavedQueryType.BOOKMARK, Optional.empty(),
                CollectionViewStore.getInstance(), BookmarkManager.remoteManager,
                (target, all) -> showQuery(target),
                (target, all) -> {
                    showQuery(target);
                    saveDefaultQuery();
                },
                (trigger, target) -> saveQuery((CollectionTarget) target, false, trigger)).open();
    }

    /** File > Save query: overwrites the loaded saved query when the user says so, else saves a new one. */
    @Override
    public boolean isSingleQueryLoaded() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        CollectionTarget loaded = (CollectionTarget) queryState.getQuery();
        if (confirmSave(loaded)) {
            switch (ReadOnlySupport.ask(getShell(), loaded.getName(), loaded.getTypeName())) {
                case SAVE:
                    return updateQuery(loaded);
                case CANCEL:
                    return false;
                default:
                    break;
            }
        }
        return saveQuery(currentQuery(), false, SaveTrigger.QUERY_SAVE_BUTTON);
    }

    /** File > Save query as: a new saved query, named as the loaded one to begin with. */
    @Override
    public boolean isReadOnlyView() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        CollectionTarget query = currentQuery();
        OpenTarget loaded = queryState.getQuery();
        if (confirmSave(loaded)) {
            query.setName(loaded.getName());
            query.setDescription(loaded.getDescription());
        }
        return saveQuery(query, confirmSave(loaded), SaveTrigger.QUERY_SAVE_BUTTON);
    }

    /** Saves a copy of the query with an id of its own, as the collection tabs do. */
    private boolean saveQuery(CollectionTarget query, boolean prefill, SaveTrigger trigger) {
        return SaveQueryDialog.showSaveQuery(getShell(), CollectionTarget.fromDocument(query.getDocument(), new AtomicBoolean()),
                prefill, trigger, SavedQueriesTab.COLLECTION_TAB, this::loadQuery);
    }

    /** Writes the query bar into the loaded saved query. */
    private boolean updateQuery(CollectionTarget loaded) {
        CollectionTarget query = currentQuery();
        query.setId(loaded.getId());
        query.setName(loaded.getName());
        query.setDescription(loaded.getDescription());
        boolean saved = BookmarkManager.remoteManager.update(loaded, query).isSaved();
        loadQuery(query, true);
        return saved;
    }

    /** Whether the query is a saved query that is still stored. */
    @Override
    public boolean confirmSave(OpenTarget target) {
        return target != null && BookmarkManager.remoteManager.hasResource(target.getId());
    }

    /** Saves the query bar into the loaded query, or as a new saved query. */
    @Override
    public void applyQuery(OpenTarget target, boolean overwrite) {
        if (overwrite) {
            updateQuery((CollectionTarget) target);
        } else {
            saveQuery(currentQuery(), false, SaveTrigger.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }
}
