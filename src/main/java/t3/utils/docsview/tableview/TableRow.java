package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.DocsViewContext;
import app.utils.docsview.DocsSession;
import app.utils.document.ArrayField;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import t3.utils.table.TableEventListener;

/**
 * The widget of one level of a table view: a table with a row per row of the level and a column
 * per column of it.
 */
public class TableRow extends Composite implements RowItem
{
    final DocsSession session;
    final DocsViewContext context;
    final boolean showHeader;
    final boolean editable;
    final boolean singleRowMode;
    // settings that the view hands on as they are
    final Object rowContext;
    final Object headerMode;
    final Object valueMode;
    final Supplier<?> currentQuery;
    private Object options;
    private boolean focusOnShow;
    private final List<TableEventListener> eventListeners = new ArrayList<>();
    private final TableViewer viewer;
    private CancelableTask task;

    public TableRow(Composite parent, CancelableTask task, Object rowContext, DocsSession session, DocsViewContext context,
            boolean showHeader, boolean showBorders, boolean editable, Object headerMode, Object valueMode,
            boolean singleRowMode, Supplier<?> currentQuery)
    {
        super(parent, showBorders ? SWT.BORDER : SWT.NONE);
        this.session = session;
        this.context = context;
        this.showHeader = showHeader;
        this.editable = editable;
        this.singleRowMode = singleRowMode;
        this.rowContext = rowContext;
        this.headerMode = headerMode;
        this.valueMode = valueMode;
        this.currentQuery = currentQuery;
        setLayout(new FillLayout());
        viewer = new TableViewer(this, (singleRowMode ? SWT.SINGLE : SWT.MULTI) | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTable().setHeaderVisible(showHeader);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.addSelectionChangedListener(e -> session.onSelectionChanged());
        loadTask(task);
    }

    public void addEventListener(TableEventListener listener)
    {
        eventListeners.add(listener);
    }

    public List<TableEventListener> getEventListeners()
    {
        return eventListeners;
    }

    public void setFocusOnShow(boolean focusOnShow)
    {
        this.focusOnShow = focusOnShow;
    }

    public void setOptions(Object options)
    {
        this.options = options;
    }

    public Object getOptions()
    {
        return options;
    }

    public CancelableTask getTask()
    {
        return task;
    }

    /** Shows the rows and columns of the level; false once the row is disposed. */
    public boolean loadTask(CancelableTask task)
    {
        if (isDisposed()) {
            return false;
        }
        this.task = task;
        for (TableColumn column : viewer.getTable().getColumns()) {
            column.dispose();
        }
        for (StateMap stateMap : task.getColumns()) {
            TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
            column.getColumn().setText(stateMap.getSortColumn() == SortColumn.Data ? stateMap.getName() : "Value");
            column.getColumn().setWidth(task.getViewState() == null ? 150 : task.getViewState().getColumnWidth(stateMap));
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return cellText(stateMap.getValue((RowKey) element).orElse(null));
                }
            });
        }
        viewer.setInput(task.getRows());
        if (focusOnShow) {
            viewer.getTable().setFocus();
        }
        return true;
    }

    private String cellText(DocumentNode cell)
    {
        if (cell == null) {
            return "";
        }
        if (cell instanceof ArrayField array) {
            return "[ " + array.getElements().size() + " elements ]";
        }
        if (cell instanceof Database object) {
            return "{ " + object.childCount() + " fields }";
        }
        return String.valueOf(cell.getValue());
    }
}
