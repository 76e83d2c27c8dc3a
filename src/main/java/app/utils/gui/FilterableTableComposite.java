/*
 * A composite with an optional filter bar above a content area that subclasses build in
 * createContent. The constructor keeps a fixed order: filter bar, context menu, then content. Once
 * content exists, a present filter field wraps the viewer's content provider in
 * FilteredContentProvider and refreshes the viewer on each change. Key bindings follow. ESC on the
 * shell clears an active filter and focuses the table. The find command switches focus between
 * table and filter field.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.menus.DefaultTableContextMenu;
import t3.eldanex.gui.menus.TableContextMenu;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public abstract class FilterableTableComposite extends Composite {

    /**
     * Package-private so FilteredContentProvider can write the "Showing x of y" text. It exists
     * only when the filter bar has a filter.
     */
    Label countLabel;
    /**
     * Assigned by the subclass in createContent; the constructor reads both viewer and table right
     * after that call.
     */
    protected CheckboxTableViewer viewer;
    protected Table table;

    private ToolBar toolBar;
    private final String filterHint;
    private boolean hasFilter, hasToolBar;
    /**
     * Stays null when hasFilter is false, so each use checks isNullOrDisposed first.
     */
    private FilterTextField filterText;
    private TableContextMenu contextMenu;

    public FilterableTableComposite(Composite parent, boolean multiSelect) {
        // Defaults: filter shown, no toolbar.
        this(parent, multiSelect, true, false);
    }

    public FilterableTableComposite(Composite parent, boolean multiSelect, boolean hasFilter, boolean hasToolBar) {
        this(parent, multiSelect, "Click here to filter connections", hasFilter, hasToolBar);
    }

    public FilterableTableComposite(Composite parent, boolean multiSelect, String filterHint, boolean hasFilter, boolean hasToolBar) {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        this.filterHint = filterHint;
        this.hasFilter = hasFilter;
        this.hasToolBar = hasToolBar;
        // Built before the context menu and content, so it is the first child of this composite.
        createFilterBar(this);
        contextMenu = new DefaultTableContextMenu(this, SWT.NONE);
        Composite contentComposite = new Composite(this, SWT.NONE);
        contentComposite.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        // The subclass must set viewer and table here. The viewer must already hold a content
        // provider, because the next step wraps the current one.
        createContent(contentComposite, multiSelect);

        if (!WidgetUtils.isNullOrDisposed(filterText)) {
            viewer.setContentProvider(new FilteredContentProvider(this, filterText, (IStructuredContentProvider) viewer.getContentProvider()));
            // Each filter change refreshes the viewer, so it reads its elements again through the
            // wrapping provider.
            filterText.addChangeListener(this::refreshViewer);
        }

        // ESC clears an active filter and returns the focus to the table
        getShell().addTraverseListener(e -> {
            // Character 27 is ESC. The key is consumed only when a filter value is present;
            // otherwise ESC keeps its normal traversal.
            if (e.character == 27) {
                if (!WidgetUtils.isNullOrDisposed(filterText) && filterText.getFilterValue().isPresent()) {
                    filterText.clear();
                    table.setFocus();
                    e.doit = false;
                }
            }
        });

        // In the table, the find command moves focus to the filter field. The field's own binding
        // moves it back, so the command switches between the two.
        final KeyBindings keyBindings = new KeyBindings();
        keyBindings.onCommand(CommandId.FIND_REPLACE_OPEN_FIND).perform(() -> {
            if (!WidgetUtils.isNullOrDisposed(filterText)) {
                filterText.setFocus();
            }
        });
        // Needs table to be non-null, so createContent must have set it.
        KeyListenerFactory.install(table, keyBindings);
    }

    protected void refreshViewer() {
        viewer.refresh();
    }

    public FilterableTableComposite(Composite parent) {
        this(parent, false);
    }

    public final FilterTextField getFilterText() {
        return filterText;
    }

    private void createFilterBar(Composite parent) {
        // One column for the toolbar and two for the filter text plus its count label. Both
        // options give 3 columns; filter only gives 2.
        int columns = 0;
        if (hasToolBar) {
            columns += 1;
        }
        if (hasFilter) {
            columns += 2;
        }

        Composite filterbar = new Composite(parent, SWT.NONE);
        filterbar.setLayout(GridLayoutBuilder.create().extendedMargins(5, 5, 8, 4).numColumns(columns).build());
        filterbar.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        if (hasToolBar) {
            toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(filterbar);
        }
        if (hasFilter) {
            filterText = new FilterTextField(filterbar, filterHint);
            filterText.setToolTipText("Filter connections by name or by server.");
            final KeyBindings keyBindings = new KeyBindings();
            // table is read when the key fires, which is after createContent has run.
            keyBindings.onCommand(CommandId.FIND_REPLACE_OPEN_FIND).perform(() -> table.setFocus());
            KeyListenerFactory.install(filterText, keyBindings);

            filterText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
            countLabel = new Label(filterbar, SWT.NONE);
            // Placeholder until the first filtering pass writes real counts.
            countLabel.setText("Showing 0 of 0");
        }
    }

    protected abstract void createContent(Composite parent, boolean multiSelect);

    /**
     * Call only after createContent has set table, since both the table and the bound action use
     * it.
     */
    protected void bindSelectAll() {
        final KeyBindings keyBindings = new KeyBindings();
        keyBindings.onCommand(CommandId.GENERAL_SELECT_ALL).perform(table::selectAll);
        KeyListenerFactory.install(getTable(), keyBindings);
    }

    /**
     * Does nothing when there is no filter field or it is disposed.
     */
    public void clearFilter() {
        FilterTextField filterText = getFilterText();
        if (!WidgetUtils.isNullOrDisposed(this.filterText)) {
            filterText.clear();
        }
    }

    public final Table getTable() {
        return table;
    }

    public final TableViewer getViewer() {
        return viewer;
    }

    /**
     * Null when the composite was built without a toolbar.
     */
    public ToolBar getToolBar() {
        return toolBar;
    }

    public final TableContextMenu getContextMenu() {
        return contextMenu;
    }
}
