/*
 * Builds the tab that shows restore conflicts for a chosen history action, swapping its content
 * through a StackLayout. It starts on a prompt panel. calculateConflicts replaces that with a
 * toolbar over a scanning view, then starts a ComparisonTask in the viewer's shared restoreTask
 * field. When the task finishes, the result handler shows either a no-conflicts panel or a
 * DocumentTable filled from the results, and updates the row state and the viewer's buttons.
 * Callbacks from the task hand all widget work to WidgetUtils.runOnUiThread, and showControl
 * disposes whatever was on top before each swap.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.diff.compare.DiffCollector;
import app.compare.ui.DocumentTable;
import app.sync.ComparisonTask;
import app.store.service.StoreException;
import app.utils.AppException;
import app.utils.docsview.KeyBuilder;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ConflictsPanel extends Composite {

    /**
     * Only the stack's topControl is visible; calculateConflicts and showEmptyState change which
     * child that is.
     */
    private final StackLayout stack = new StackLayout();
    private final Composite emptyPanel;
    final CollectionViewer context;

    /**
     * Adds a new tab to the viewer's modeTabs and makes this panel its content, with the prompt
     * panel on top.
     */
    public ConflictsPanel(CollectionViewer context, Composite parent, int style) {
        super(parent, style);
        this.context = context;
        setLayout(stack);

        CTabItem tab = WidgetUtils.createTabItem(context.modeTabs, SWT.NONE);
        tab.setText("Calculate restore conflicts");

        emptyPanel = createEmptyPanel(this);
        stack.topControl = emptyPanel;
        tab.setControl(this);
    }

    public void showEmptyState() {
        showControl(emptyPanel);
    }

    /**
     * Creates widgets immediately, so it has to be called on the SWT UI thread; the comparison
     * itself runs in the task's worker and its result is applied later.
     */
    public void calculateConflicts(ConflictRow item) throws StoreException {
        Composite holder = new Composite(this, SWT.NONE);
        holder.setLayout(GridLayoutBuilder.create().numColumns(1).margins(5, 5).build());
        holder.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // The toolbar comes first in holder's one-column grid, so it sits above the center area.
        createToolBar(holder);

        Composite center = new Composite(holder, SWT.NONE);
        center.setLayoutData(
                GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        // A nested stack lets the scanning panel be swapped for the no-conflicts view while the
        // toolbar stays in place.
        StackLayout centerStack = new StackLayout();
        center.setLayout(centerStack);

        centerStack.topControl = context.createScanningPanel(center);
        center.layout(true, true);
        // Putting holder on top disposes the previous top control, for example the prompt panel or
        // the table from an earlier calculation.
        showControl(holder);

        CollectionConfig source = new CollectionConfig(context.connection.getUuid(),
                context.databaseName, context.getCollectionName(), "{}",
                "{}");
        CollectionConfig target = new CollectionConfig(context.connection.getUuid(),
                context.databaseName, context.collectionName, "{}",
                "{}");

        ComparisonConfig config = new ComparisonConfig(source, target, true, new FieldMatchList(),
                FieldMode.ALL_FIELDS, new FieldMatchList(), new FieldMatchList());

        // The action id of the selected history record becomes the snapshot version that the task
        // is given.
        long snapshotVer = item.record.getActionId();
        // The task is stored on the viewer so the cancel and dispose listeners can stop it.
        context.restoreTask = new ComparisonTask(config, context.connection.getClientProvider(),
                context.getDatabaseName(), context.getConnection(), context.getCollectionName(), snapshotVer);

        // The table is created before any results exist, so the result handler only fills it; it
        // stays hidden until showControl puts it on top.
        DocumentTable documentTable = new DocumentTable(this, KeyBuilder.DEFAULT, context.connection,
                config, true, true);

        // The result and failure handlers may run off the UI thread, which is why every widget
        // change below is posted through runOnUiThread.
        context.restoreTask.startWorker().thenAccept(history -> {
            // A null result ends the handler and leaves the widgets, the row state and
            // context.conflicts unchanged.
            if (history == null) {
                return;
            }
            // Set before switching threads, so the posted work and DiffCollector already read the
            // new results.
            context.conflicts = history;
            WidgetUtils.runOnUiThread(() -> {
                // An empty result swaps only the center stack: the scanning panel is disposed and
                // replaced by the no-conflicts view, while holder and its toolbar remain.
                if (history.isEmpty()) {
                    Composite view = context.createNoConflictsPanel(center);
                    centerStack.topControl.dispose();
                    centerStack.topControl = view;
                    center.layout(true, true);
                    item.conflictState = ActionBar.NO_CONFLICTS;
                    context.updateButtons();
                    return;
                }
                item.conflictState = ActionBar.CONFLICTS_EXIST;

                // The collector is rebuilt from the results before its sorted items are handed to
                // the table.
                DiffCollector collector = new DiffCollector(context.conflicts);
                collector.rebuild();

                documentTable.setConnection(context.connection);
                documentTable.setItems(collector.getAllSorted());
                documentTable.setCollections(source, target);
                documentTable.setComparisonConfig(config);
                documentTable.setFieldMode(context.conflicts.getFieldMode());
                documentTable.setResults(context.conflicts.getResults());
                documentTable.setMissing(context.conflicts.getMissing());
                // Offset 0 starts the table at its first item.
                documentTable.setOffset(0);
                // Putting the table on top disposes holder, which takes the toolbar and the
                // scanning panel with it.
                showControl(documentTable);
                context.updateButtons();
            });
        }).exceptionally((final Throwable throwable) -> {
            // In exceptionally the throwable is usually a CompletionException wrapping the real
            // failure, so its cause is tested. Any cause other than an AppException is shown in an
            // error dialog; an AppException only clears the scanning panel.
            if (!(throwable.getCause() instanceof AppException)) {
                WidgetUtils.runOnUiThread(() -> {
                    // Guards against the panel having been disposed before the posted work runs.
                    if (!WidgetUtils.isDisposed(this)) {
                        centerStack.topControl.dispose();
                        Dialogs.showError(getShell(), "Error", throwable);
                    }
                });
                // Returning null completes the derived future normally, so the failure goes no
                // further.
                return null;
            }
            // As in the branch above, this check and dispose run through runOnUiThread.
            WidgetUtils.runOnUiThread(() -> {
                if (!WidgetUtils.isDisposed(this)) {
                    centerStack.topControl.dispose();
                }
            });
            return null;
        });
    }

    /**
     * Builds the prompt shown before an action is chosen: an info icon and a message, centered
     * vertically by grab-all spacer labels above and below.
     */
    private Composite createEmptyPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.V_SCROLL);

        composite.setLayout(GridLayoutBuilder.create().build());
        composite.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL)
                .span(1, 1).grab(true, true).build());
        // The composite is created with SWT.V_SCROLL, but its scroll bar is hidden.
        composite.getVerticalBar().setVisible(false);

        Label topLabel = new Label(composite, SWT.NONE);
        topLabel.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setImage(IconFactory.getImage(IconName.Info));
        imageLabel.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        imageLabel.setAlignment(SWT.CENTER);

        Label infoLabel = new Label(composite, SWT.WRAP);
        infoLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER)
                .grab(true, false).build());
        infoLabel.setText("Please select an action from the list to see conflicts.");
        infoLabel.setAlignment(SWT.CENTER);

        Label labelBottom = new Label(composite, SWT.NONE);
        labelBottom.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        return composite;
    }

    /**
     * Disposes the current top control unless it is already disposed, makes the given control the
     * top and lays out all descendants again.
     */
    private void showControl(Control control) {
        Control last = stack.topControl;
        if (!WidgetUtils.isDisposed(last)) {
            last.dispose();
        }
        stack.topControl = control;
        layout(true, true);
    }

    /**
     * Builds the toolbar row and a separator below it. The row holds the page buttons, page-size
     * combo, page label, view options label and legend button. Only the refresh button is enabled
     * and wired to a listener; the page buttons, combo, popup menu, its item, the view options
     * label and the legend button all start disabled.
     */
    private void createToolBar(Composite parent) {
        Composite toolBox = new Composite(parent, SWT.NONE);
        toolBox.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Ten columns because toolBox gets exactly ten children: two tool bars, five separators,
        // the combo and two labels, so they all fit on one row.
        toolBox.setLayout(GridLayoutBuilder.create().numColumns(10).spacing(5, 5).build());

        ToolBar navButtonsBar = (ToolBar) WidgetFactory.TOOL_BAR.create(toolBox);
        navButtonsBar.setLayoutData(GridDataBuilder.create().build());

        ToolItem refreshButton = new ToolItem(navButtonsBar, SWT.PUSH);
        refreshButton.setImage(IconFactory.getImage(IconName.Refresh));
        refreshButton.setToolTipText("Refresh current page of results");
        refreshButton.addSelectionListener(new ConflictDetailsListener(this));

        ToolItem firstPageButton = new ToolItem(navButtonsBar, SWT.PUSH);
        firstPageButton.setImage(IconFactory.getImage(IconName.FirstPage));
        firstPageButton.setToolTipText("Show first page of results");
        firstPageButton.setEnabled(false);

        ToolItem prevPageButton = new ToolItem(navButtonsBar, SWT.PUSH);
        prevPageButton.setImage(IconFactory.getImage(IconName.PrevPage));
        prevPageButton.setToolTipText("Show previous page of results");
        prevPageButton.setEnabled(false);

        ToolItem nextPageButton = new ToolItem(navButtonsBar, SWT.PUSH);
        nextPageButton.setImage(IconFactory.getImage(IconName.NextPage));
        nextPageButton.setToolTipText("Show next page of results");
        nextPageButton.setEnabled(false);

        ToolItem lastPageButton = new ToolItem(navButtonsBar, SWT.PUSH);
        lastPageButton.setImage(IconFactory.getImage(IconName.LastPage));
        lastPageButton.setToolTipText("Show last page of results");
        lastPageButton.setEnabled(false);

        addSpacer(toolBox);

        Combo pageSizeCombo = (Combo) WidgetFactory.COMBO.create(toolBox);
        pageSizeCombo
                .setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER)
                        .hint(3 * pageSizeCombo.getTextHeight(), -1).build());
        pageSizeCombo.setText("50");
        pageSizeCombo.setEnabled(false);

        addSpacer(toolBox);

        Label pageMarker = new Label(toolBox, SWT.NONE);
        pageMarker.setText("No documents available");

        Label spacer = new Label(toolBox, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());

        addSpacer(toolBox);

        // The menu's parent is the shell, not this panel, so the dispose listener below is what
        // disposes the menu together with the panel.
        Menu popupMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> {
            popupMenu.dispose();
        });
        popupMenu.setEnabled(false);

        MenuItem showDiffsItem = new MenuItem(popupMenu, SWT.CHECK);
        showDiffsItem.setText("Show differing fields only");
        showDiffsItem.setSelection(false);
        showDiffsItem.setEnabled(false);

        Label viewOptionsButton = new Label(toolBox, SWT.NONE);
        viewOptionsButton.setText("View Options \u25BC");
        viewOptionsButton.setToolTipText("Select view options");
        viewOptionsButton.setEnabled(false);

        addSpacer(toolBox);

        ToolBar rightButtonsBar = (ToolBar) WidgetFactory.TOOL_BAR_RIGHT.create(toolBox);

        ToolItem legendButton = new ToolItem(rightButtonsBar, SWT.PUSH);
        legendButton.setImage(IconFactory.getImage(IconName.ShowLegend));
        legendButton.setText("Show Legend");
        legendButton.setEnabled(false);

        // Added to parent, not toolBox, so the separator spans the width under the whole toolbar
        // row.
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Adds a vertical separator line with an 8 by 16 size hint that divides the toolbar groups.
     */
    private void addSpacer(Composite parent) {
        Label spacer = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        spacer.setLayoutData(GridDataBuilder.create().hint(8, 16)
                .align(SWT.CENTER, SWT.CENTER).grab(false, false).build());
    }
}
