/*
 * Static helpers for table view tasks, each of which uses the view returned by a call rather than
 * the one it started from. applyUntilStable marks every column as expanded, over as many passes as
 * needed, and uses a fresh state when the table holds none. commitView collapses embedded fields
 * and rebuilds the view. collectColumns walks views breadth-first and gathers the columns of every
 * embedded view found.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import t3.utils.docsview.tableview.CancelableTask;
import t3.utils.docsview.tableview.RowKey;
import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.StateMap;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

public final class TableViewHelper {
    private TableViewHelper() {
    }

    public static CancelableTask applyUntilStable(CancelableTask taskView) {
        DocsTableViewState tableState = taskView.getTable().getViewState();
        if (tableState == null) {
            tableState = new DocsTableViewState();
        }
        boolean changed;
        // Expanding columns can add new columns, so repeat until every column is already expanded
        do {
            changed = false;
            taskView = taskView.withState(tableState);
            for (StateMap stateMap : taskView.getColumns()) {
                // Any column not yet marked as expanded forces another pass over the view rebuilt
                // with the updated state. A pass that finds every column already marked ends the
                // loop.
                changed |= !tableState.getExpandEmbeddedFields2(taskView, stateMap);
                tableState.setExpandEmbeddedFields(taskView, stateMap, true);
            }
        } while (changed);
        return taskView;
    }

    public static CancelableTask commitView(CancelableTask taskView) {
        DocsTableViewState tableState = taskView.getTable().getViewState();
        if (tableState != null) {
            // Skipped when the table holds no state, but the view is rebuilt in either case.
            tableState.collapseEmbeddedFields();
        }
        return taskView.rebuild();
    }

    public static List<StateMap> collectColumns(CancelableTask rootView) {
        List<StateMap> embeddedColumns = new ArrayList<>();
        Deque<CancelableTask> queue = new LinkedList<>();
        // Breadth-first: the root is queued first, and each embedded view found is queued to be
        // scanned in its turn.
        queue.add(rootView);
        while (!queue.isEmpty()) {
            CancelableTask nextView = queue.removeFirst();
            for (StateMap stateMap : nextView.getColumns()) {
                CancelableTask embeddedView = nextView.expandColumn(stateMap, FieldType.OBJECT);
                // A result identical to the current view is ignored. An object expansion counts
                // only if it has a Data column, and then all its columns are collected.
                if (embeddedView != nextView && embeddedView.getColumns().stream().anyMatch(col -> col.getSortColumn() == SortColumn.Data)) {
                    embeddedColumns.addAll(embeddedView.getColumns());
                    queue.add(embeddedView);
                }
            }
            for (StateMap stateMap : nextView.getColumns()) {
                CancelableTask embeddedView = nextView.expandColumn(stateMap, FieldType.ARRAY);
                // An array expansion also counts when it has an ArrayValue column.
                if (embeddedView != nextView && embeddedView.getColumns().stream().anyMatch(col -> col.getSortColumn() == SortColumn.Data || col.getSortColumn() == SortColumn.ArrayValue)) {
                    embeddedColumns.addAll(embeddedView.getColumns());
                    queue.add(embeddedView);
                }
            }
            for (StateMap stateMap : nextView.getColumns()) {
                for (RowKey rowKey : nextView.getRows()) {
                    DocumentNode docNode = stateMap.getValue(rowKey).orElse(null);
                    // Rows where this column has no value are skipped before any value expansion
                    // is tried.
                    if (docNode == null) {
                        continue;
                    }
                    CancelableTask embeddedView = nextView.expandValue(docNode);
                    if (embeddedView != nextView && embeddedView.getColumns().stream().anyMatch(col -> col.getSortColumn() == SortColumn.Data || col.getSortColumn() == SortColumn.ArrayValue)) {
                        embeddedColumns.addAll(embeddedView.getColumns());
                        queue.add(embeddedView);
                    }
                }
            }
        }
        return embeddedColumns;
    }
}
