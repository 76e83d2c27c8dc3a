package t3.utils.history.gui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

import app.utils.gui.FindReplaceBar;
import app.utils.gui.FindTarget;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.widgets.GridDataBuilder;

/**
 * The table of a history or saved-queries page: the entries with their text (or name) and date,
 * a search field that filters them, and the context menu of the page.
 */
public class HistoryTable implements FindTarget {

    private static final int MAX_TEXT_LENGTH = 200;
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    final HistorySubTab subTab;
    private final SavedQueriesTab tab;
    private final HistoryListener listener;
    private final TableViewer viewer;
    private final FindReplaceBar findBar;
    private List<OpenTarget> entries = new ArrayList<>();

    public HistoryTable(Composite parent, SavedQueriesTab tab, HistorySubTab subTab, List<String> columnTitles,
                        HistoryListener listener, Composite searchBar) {
        this.tab = tab;
        this.subTab = subTab;
        this.listener = listener;

        findBar = new FindReplaceBar(searchBar, SWT.NONE, this, false, false, false, true);

        viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Table table = viewer.getTable();
        table.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        TableViewerColumn textColumn = new TableViewerColumn(viewer, SWT.NONE);
        textColumn.getColumn().setText(columnTitles.get(0));
        textColumn.getColumn().setWidth(400);
        textColumn.setLabelProvider(new HistoryLabelProvider(this));

        if (columnTitles.size() > 1) {
            TableViewerColumn dateColumn = new TableViewerColumn(viewer, SWT.NONE);
            dateColumn.getColumn().setText(columnTitles.get(1));
            dateColumn.getColumn().setWidth(160);
            dateColumn.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    OpenTarget item = (OpenTarget) element;
                    return item.getDate() == null ? "" : DATE_FORMAT.format(item.getDate());
                }
            });
        }

        viewer.addSelectionChangedListener(e -> {
            List<OpenTarget> selection = getSelection();
            if (!selection.isEmpty()) {
                listener.showEntry(selection.get(0));
            }
            listener.onDataChanged();
        });
        viewer.addDoubleClickListener(e -> subTab.applyPrimary());
        table.addListener(SWT.MenuDetect, e -> new HistoryMenuBuilder(tab, subTab, table).createContextMenu(getSelection()));
    }

    /** The text on one line, cut to a length the table can show. */
    public String displayText(String text) {
        if (text == null) {
            return "";
        }
        String line = text.replaceAll("\\s+", " ").trim();
        return line.length() > MAX_TEXT_LENGTH ? line.substring(0, MAX_TEXT_LENGTH) + "\u2026" : line;
    }

    public FindReplaceBar getFindBar() {
        return findBar;
    }

    public List<OpenTarget> getSelection() {
        List<OpenTarget> selection = new ArrayList<>();
        for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
            selection.add((OpenTarget) o);
        }
        return selection;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Shows the entries again with nothing selected. */
    public void refresh() {
        viewer.getTable().deselectAll();
        viewer.refresh();
        listener.onDataChanged();
    }

    public void setEntries(List<OpenTarget> entries) {
        this.entries = new ArrayList<>(entries);
        if (!viewer.getTable().isDisposed()) {
            viewer.setInput(this.entries);
            listener.onDataChanged();
        }
    }

    @Override
    public int search(String searchText, boolean caseSensitive, boolean forward) {
        String needle = caseSensitive ? searchText : searchText.toLowerCase();
        int count = 0;
        for (OpenTarget entry : entries) {
            String text = entry.getDisplayName() == null ? "" : entry.getDisplayName();
            if ((caseSensitive ? text : text.toLowerCase()).contains(needle)) {
                count++;
            }
        }
        return count;
    }

    /** The search text changed: the page loads the entries that match it. */
    @Override
    public void onSearchUpdated(boolean noAutoCollapse) {
        subTab.loadHistory(findBar.getSearchText(), true);
    }

    @Override
    public String getSelectedText() {
        List<OpenTarget> selection = getSelection();
        return selection.isEmpty() ? "" : selection.get(0).getDisplayName();
    }

    @Override
    public void fillContextMenu(Menu contextMenu) {
        new HistoryMenuBuilder(tab, subTab, viewer.getTable()).addLiteMenuItems(contextMenu);
    }

    @Override
    public boolean isDisposed() {
        return viewer.getTable().isDisposed();
    }
}
