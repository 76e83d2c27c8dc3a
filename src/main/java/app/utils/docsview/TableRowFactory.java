/*
 * Creates, shows and disposes table rows for a TableDocsView. Each new row reads the view's
 * current row context, header and value modes, listeners, options and expand-on-load flag. The
 * four RowFactory methods cast the generic RowItem to TableRow and delegate to createRow, tryShow,
 * disposeRow and showOnly. Rows are shown or hidden by setting GridData.exclude together with
 * visibility and then laying out the view, so hidden rows take no space.
 */
package app.utils.docsview;

import org.eclipse.swt.layout.GridData;

import app.utils.DocsViewContext;
import t3.utils.docsview.tableview.CancelableTask;
import t3.utils.docsview.tableview.RowFactory;
import t3.utils.docsview.tableview.RowItem;
import t3.utils.docsview.tableview.TableRow;
import t3.utils.table.TableEventListener;
import t3.utils.widgets.GridDataBuilder;

class TableRowFactory implements RowFactory {
    final TableDocsView docsView;
    final DocsSession session;
    final DocsViewContext ctx;
    final boolean showHeader;
    final boolean showBorders;
    final boolean isEditable;
    final boolean singleRowMode;

    TableRowFactory(final TableDocsView docsView, final DocsSession session, final DocsViewContext ctx, final boolean showHeader, final boolean showBorders, final boolean isEditable, final boolean singleRowMode) {
        this.docsView = docsView;
        this.session = session;
        this.ctx = ctx;
        this.showHeader = showHeader;
        this.showBorders = showBorders;
        this.isEditable = isEditable;
        this.singleRowMode = singleRowMode;
    }

    public TableRow createRow(final CancelableTask task) {
        // The query is passed as a supplier, so the row reads currentQuery when it needs it and
        // sees later changes.
        TableRow row = new TableRow(this.docsView, task, this.docsView.rowContext, this.session, this.ctx, this.showHeader, this.showBorders, this.isEditable, this.docsView.headerMode, this.docsView.valueMode, this.singleRowMode, () -> this.docsView.currentQuery);
        for (final TableEventListener el : this.docsView.eventListeners) {
            row.addEventListener(el);
        }
        row.setFocusOnShow(this.docsView.expandOnLoad);
        row.setOptions(this.docsView.rowOptions);
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        return row;
    }

    public boolean tryShow(final TableRow row, final CancelableTask task) {
        // A locked view short-circuits before loadTask, so the row never receives the task. In
        // both refusal cases visibility and layout stay untouched.
        if (this.docsView.rowsLocked || !row.loadTask(task)) {
            return false;
        }
        ((GridData) row.getLayoutData()).exclude = false;
        // Clearing exclude and showing the row must go together; the layout call below then gives
        // the row its space.
        row.setVisible(true);
        if (this.docsView.expandOnLoad) {
            row.setFocus();
        }
        this.docsView.layout();
        return true;
    }

    public void disposeRow(final TableRow row) {
        row.dispose();
    }

    public void showOnly(final TableRow row) {
        // Every cached row, the target included, is hidden and excluded first, so exactly one row
        // stays visible afterwards.
        for (final TableRow tableRow : this.docsView.rowCache.getRows()) {
            ((GridData) tableRow.getLayoutData()).exclude = true;
            tableRow.setVisible(false);
        }
        ((GridData) row.getLayoutData()).exclude = false;
        row.setVisible(true);
        this.docsView.layout();
        if (this.docsView.expandOnLoad) {
            row.setFocus();
        }
    }

    @Override
    public RowItem createRowItem(final CancelableTask task) {
        return this.createRow(task);
    }

    @Override
    public boolean tryShowRow(final RowItem rowItem, final CancelableTask task) {
        return this.tryShow((TableRow) rowItem, task);
    }

    @Override
    public void releaseRow(final RowItem rowItem) {
        this.disposeRow((TableRow) rowItem);
    }

    @Override
    public void showRow(final RowItem rowItem) {
        this.showOnly((TableRow) rowItem);
    }
}
