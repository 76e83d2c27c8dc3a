/*
 * Shows a fixed list of documents, handed in by a caller, in the shared documents panel with its
 * tree, table and JSON views, paging and a find button, but with no editing. showDocuments wraps
 * the list in a DocumentResult and feeds it through onQueryResult, the same path a query result
 * takes in the base view. The constructor builds the paging bar, toolbar, results panel and status
 * area in that order. The paging overrides add a skip-to-last button and keep it and the find
 * button enabled to match the paging state and the active view. Every editing callback is an empty
 * override, and the context menu offers copy entries plus, when exportable is set, an export
 * entry.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.DocumentResult;
import app.utils.EditionFeature;
import t3.utils.context.ConnectionContext;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.export.core.DocumentsExportSource;
import t3.utils.export.core.CursorExportSource;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.config.ExportConfig;
import t3.utils.export.ui.wizard.config.ExportWizardBuilder;
import app.utils.gui.PopupFactory;
import app.utils.gui.ToggleButton;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;
import t3.utils.views.ViewDescriptor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class DocumentsView extends DocsViewBase implements DocsViewCallback {

    /**
     * Control that gets focus once after the next result is shown; onQueryResult clears it after
     * use, so each setTextControl call yields one focus change.
     */
    protected Control textControl = null;
    /**
     * Last list passed to showDocuments; refreshView hands it to the export wizard as the
     * full-data source, while the visible items form the selection source.
     */
    protected List documents = new ArrayList<>();
    /**
     * When true, buildContextMenu appends a separator and an Export Documents entry; it defaults
     * to false, so the menu has no export entry unless a caller sets it.
     */
    protected boolean exportable = false;

    private String filter = "";
    private ToolItem skipToLastItem;
    private ToolItem findItem;

    private static final String VIEW_NAME = "StaticDocumentsView";

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Children are added in this order: paging bar, toolbar, results panel, status composite. The
     * results panel's layout data makes it fill and grab space in both directions, so it takes
     * whatever space is left.
     */
    public DocumentsView(Composite parent, KeyBuilder builder, ConnectionContext connectionContext, ViewType vt, int pageSize) {
        super(parent, SWT.NONE, connectionContext);

        this.jobBuilder = connectionContext.getJobBuilder();

        this.pageSize = pageSize;
        this.setLayout(GridLayoutBuilder.fillDefaults().build());

        // prepare paging bar
        createPagingBar(this);

        createToolBar();

        // The view is passed twice, as the parent widget and as the callback that receives menu
        // and edit requests, together with the base view's value formatter.
        viewContainer = new CollectionResultsPanel(this, builder, this, valueFormatter);
        viewContainer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
        viewContainer.initWithFormat(false, false, false, vt, AppSettings.getInstance().getJsonViewFormat());
        viewContainer.setFocusListener(focusHandler);
        refreshTreeHolder(this);

        // The tree holder is attached here only when the view starts in a mode other than the tree
        // view.
        if (vt != ViewType.TREE_VIEW) {
            attachTreeHolder(this);
        }

        selectViewTab(vt);
        attachViewListeners();

        createDefaultStatusComposite(this);
    }

    @Override
    protected void createPagingItems() {
        // The base items are created first, so the spacer and the skip-to-last button land after
        // them on the paging toolbar.
        super.createPagingItems();

        pagingItems.add(WidgetUtils.createSpacer(pagingToolBar, 4));
        skipToLastItem = new ToolItem(pagingToolBar, SWT.PUSH);
        skipToLastItem.setImage(IconFactory.getImage(IconName.LastPage));
        skipToLastItem.setToolTipText("Skip to last page");
        skipToLastItem.addSelectionListener(new LastPageListener(this));
        // Starts disabled; updatePagingItems and setControlsEnabled turn it on only when
        // hasNoNextPage is false.
        skipToLastItem.setEnabled(false);
    }

    @Override
    public void setControlsEnabled(boolean state) {
        super.setControlsEnabled(state);
        if (!WidgetUtils.isNullOrDisposed(skipToLastItem)) {
            // Both conditions must hold: with controls switched on but no next page, e.g. a single
            // page of results, the button stays disabled.
            skipToLastItem.setEnabled(state && !hasNoNextPage());
        }
    }

    protected void createToolBar() {
        viewSwitchComposite.setLayout(PopupFactory.createGridLayout(2));
        WidgetUtils.createVerticalSeparator(viewSwitchComposite, GridDataBuilder.swtDefaults().hint(8, 16).align(
                SWT.FILL, 16777216).grab(false, false).build());

        ToolBar toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(
                viewSwitchComposite);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(
                SWT.FILL, 16777216).grab(false, false).build());

        // Kept in a field so updatePagingItems can enable or disable search according to the
        // active view.
        findItem = createFindItem(toolBar);
    }

    /**
     * Replaces the stored list, then builds a result with start and end both 0. When duration is
     * null, the view's current duration is used. The result goes through onQueryResult with ui set
     * to true.
     */
    public void showDocuments(List docs, Duration duration) {
        documents = docs;
        DocumentResult result = new DocumentResult();
        result.setDuration(duration == null ? this.duration : duration);
        result.setStart(0);
        result.setEnd(0);
        result.getResults().addDocuments(docs);

        onQueryResult(result, true);
    }

    public void showDocuments(List docs) {
        // Passing null keeps the view's current duration.
        this.showDocuments(docs, null);
    }

    /**
     * Entries are added in groups chosen by the selection. One field gets four copy entries and
     * several fields get one. One or several documents add a document copy entry, an active JSON
     * view adds a text copy, and exportable adds export. Separators follow the field group and
     * precede the export entry only.
     */
    @Override
    protected void buildContextMenu(Menu parentMenu, DocumentActionState state) {

        if (state.isSingleField()) {
            ToggleButton item1 = new ToggleButton(parentMenu, SWT.PUSH);
            item1.setText("Copy Value As Text");
            ActionIdBinder.bind(item1, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            item1.setImage(copyIcon);
            item1.addSelectionListener(new ValueAsTextSelectionListener2(this));

            ToggleButton item2 = new ToggleButton(parentMenu, SWT.PUSH);
            item2.setText("Copy Value");
            ActionIdBinder.bind(item2, CommandId.MAIN_MENU_EDIT_COPY_VALUE);
            item2.setImage(blankIcon);
            item2.addSelectionListener(new ValueSelectionListener2(this));

            MenuItem item3 = new ToggleButton(parentMenu, SWT.PUSH);
            item3.setText("Copy Field");
            ActionIdBinder.bind(item3, CommandId.MAIN_MENU_EDIT_COPY_FIELD);
            item3.setImage(blankIcon);
            item3.addSelectionListener(new FieldSelectionListener2(this));

            MenuItem item5 = new ToggleButton(parentMenu, SWT.PUSH);
            item5.setText("Copy Field Path");
            ActionIdBinder.bind(item5, CommandId.MAIN_MENU_EDIT_COPY_PATH);
            item5.setImage(blankIcon);
            item5.addSelectionListener(new FieldPathSelectionListener(this));

            new ToggleButton(parentMenu, SWT.SEPARATOR);
        } else if (state.isMultipleFields()) {
            ToggleButton item1 = new ToggleButton(parentMenu, SWT.PUSH);
            item1.setText("Copy Selected Items");
            ActionIdBinder.bind(item1, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            item1.setImage(copyIcon);
            item1.addSelectionListener(new FieldSearchListener(this));

            new ToggleButton(parentMenu, SWT.SEPARATOR);
        }

        if (state.isSingleDocument()) {
            MenuItem item4 = new ToggleButton(parentMenu, SWT.PUSH);
            item4.setText("Copy Document");
            ActionIdBinder.bind(item4, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            item4.setImage(duplicateIcon);
            item4.addSelectionListener(new SkipToLastPageListener(this));
        } else if (state.isMultipleDocuments()) {
            MenuItem item4 = new ToggleButton(parentMenu, SWT.PUSH);
            item4.setText("Copy Selected Documents");
            ActionIdBinder.bind(item4, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            item4.setImage(duplicateIcon);
            item4.addSelectionListener(new CopySelectedDocumentsListener(this));
        }

        if (viewContainer.isJsonActive()) {
            MenuItem item4 = new ToggleButton(parentMenu, SWT.PUSH);
            item4.setText("&Copy Text Selection");
            ActionIdBinder.bind(item4, CommandId.CODE_EDITORS_COPY);
            item4.setImage(copyIcon);
            item4.addSelectionListener(new CopyTextSelectionListener(this));

            // Text copy is shown but disabled while the JSON editor has no selection.
            item4.setEnabled(viewContainer.getJsonView().getEditor().hasSelection());
        }

        if (exportable) {
            new MenuItem(parentMenu, SWT.SEPARATOR);
            MenuItem item6 = new ToggleButton(parentMenu, SWT.PUSH);
            item6.setText("Export Documents");
            item6.setImage(blankIcon);
            item6.addSelectionListener(new ExportDocumentsListener(this));
        }

    }

    /**
     * Opens the export wizard rather than reloading anything. The selection source holds the items
     * the results panel currently shows. The cursor source holds the whole stored documents list,
     * with an empty first argument and a null third. Only when the dialog closes with OK is an
     * export tab opened, using the single source config and the target config the wizard
     * collected.
     */
    @Override
    public void refreshView() {
        ExportConfig exportConfig = ExportWizardBuilder.createConfig();


        DocumentsExportSource bExpSource = new DocumentsExportSource(
                viewContainer.getVisibleItems(), getConnectionId(), databaseName, collectionName);
        exportConfig.selectionSource = bExpSource;

        exportConfig.cursorSource = new CursorExportSource("", documents, null, getConnectionId(),
                databaseName, collectionName);

        ExportWizard wizard = new ExportWizard(exportConfig);
        ExportWizardDialog wizardDialog = new ExportWizardDialog(this.getShell(), wizard);
        if (wizardDialog.open() == Window.OK) {
            TabOpener.getCurrent().openExportTab(java.util.List.of(wizard.getSourceConfig()), wizard.getTargetConfig(), "T3WizardDialog");
        }
    }

    public void setTextControl(Control control) {
        textControl = control;
    }

    @Override
    public void onQueryResult(DocumentResult result, boolean ui) {
        // The current request and the result's request are both cleared before the base handler
        // runs, so the result is handled without any pending query attached.
        setCurrentRequest((DocsViewEvent) null);
        result.setRequest((DocsViewEvent) null);

        super.onQueryResult(result, ui);

        // expand root node if it is the only one
        if (result.getResults().size() == 1) {
            viewContainer.getTreeView().getTreeViewer().setExpandedState(result.getResults().getFirstDocument(), true);
        }

        if (textControl != null && !textControl.isDisposed()) {
            textControl.setFocus();
            // Cleared after one use, so later results do not move the focus again.
            textControl = null;
        }
    }

    /**
     * This and the following overrides are empty. Rename, remove, paste, add, edit, insert,
     * delete, update, view and dialog requests reach the view and do nothing, so the shown
     * documents never change through them.
     */
    @Override
    public void renameSelectedField() {
    }

    @Override
    public void removeFieldAction() {
    }

    @Override
    public void removeSelectedItems() {
    }

    @Override
    public void pasteFromClipboard() {
    }

    @Override
    public void addFieldValue(DocumentNode node, List fieldPath, int fc, String fn, FieldType ft, Object fv, DocumentScope doc) {
    }

    @Override
    public void addFieldAction() {
    }

    @Override
    public void editTableCellValue() {
    }

    @Override
    public void addTableColumn() {
    }

    @Override
    public void editDocument() {
    }

    @Override
    public void editDocumentAt(int row, int column) {
    }

    @Override
    public void insertDocument() {
    }

    @Override
    public void deleteDocument() {
    }

    @Override
    public void editValue() {
    }

    @Override
    public void viewDocument() {
    }

    @Override
    public void showUpdateDialog(boolean single) {}
    @Override
    public void showDeleteDialog(boolean single) {}
    @Override
    public void renameField(DocumentNode node, String newName) {}
    @Override
    public void setValue(DocumentNode node, FieldType newType, Object newValue) {}
    @Override
    public void addElementAction() {
    }
    @Override
    public void pasteDocuments() {
    }


    /**
     * Unlike setControlsEnabled, this enables skip-to-last whenever a next page exists, whatever
     * the controls state. The find button depends on the active view: tree and table search each
     * need their own edition feature, and any other view always enables it.
     */
    @Override
    public void updatePagingItems() {
        super.updatePagingItems();

        if (!WidgetUtils.isNullOrDisposed(skipToLastItem)) {
            skipToLastItem.setEnabled(!hasNoNextPage());
        }

        if (!WidgetUtils.isNullOrDisposed(findItem)) {
            if (viewContainer.isTreeActive()) {
                findItem.setEnabled(AppInfo.hasFeature(EditionFeature.TREE_VIEW_SEARCH));
            } else if (viewContainer.isTableActive()) {
                findItem.setEnabled(AppInfo.hasFeature(EditionFeature.TABLE_VIEW_SEARCH));
            } else {
                findItem.setEnabled(true);
            }
        }
    }

    @Override
    public final ViewDescriptor createRootNode() {
        // Final, so subclasses cannot change the descriptor; it wraps this view in a
        // StaticDocumentsViewType.
        return new StaticDocumentsViewType(this);
    }
}
