/*
 * Read-only base for tabs that show one result set: the constructor stores the database name,
 * caption and window, locks the tab read-only and then builds a layout with a header above a
 * content panel holding an info label and a results panel. Subclasses set the label text, fetch
 * their data and pass it to showResult, which clears the old results and drops any loading event
 * before the base class draws the new one. The context menu offers a refresh entry plus copy
 * entries chosen from the selection state, and each entry hands its click to a small listener that
 * calls back into this tab. canSave, canEdit and canClose always return false, and the lifecycle
 * and edit callbacks take no action.
 */
package t3.eldanex.gui.tabs2;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.TabOpener;
import app.utils.DocumentResult;
import app.utils.EditionFeature;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.connman.Connection2;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentActionState;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.KeyBuilder;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.gui.ToggleButton;
import t3.utils.tabs.TabBase;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public abstract class BaseTab extends TabBase {
    /**
     * Window the tab belongs to; the constructor takes the Mongo service from it, and onOpen asks
     * it to reset its actions.
     */
    protected final TabOpener appWindow;

    /**
     * Created in initLayout during construction, so subclasses can set its text as soon as super()
     * returns.
     */
    protected Label infoLabel;

    /**
     * The fields are assigned before lockReadOnly and initLayout, which run last, so both already
     * see the database name, caption and window.
     */
    BaseTab(Composite parent, TabOpener appWindow, Connection2 connection, String databaseName, String viewName, Optional config) {
        // Every subclass is registered under the database-statistics edition feature.
        super(parent, SWT.NONE, appWindow.getMongoService(), connection, EditionFeature.DATABASE_STATISTICS);

        this.databaseName = databaseName;
        caption = viewName;
        this.appWindow = appWindow;
        lockReadOnly();
        initLayout(config);
    }

    /**
     * Constructor used by the tabs in this package: no database name, no caption and an empty
     * header config; CollectionStatsTab sets databaseName afterwards when rebuilt from a saved
     * config.
     */
    protected BaseTab(Composite parent, TabOpener appWindow, Connection2 connection) {
        this(parent, appWindow, connection, null, null, Optional.empty());
    }


    /**
     * Builds the widget tree in order: the header and styling on the tab itself, then a content
     * panel that grabs the remaining space and holds the info label above the results panel.
     */
    private void initLayout(Optional config) {
        GridLayout layout = GridLayoutBuilder.create()
                .extendedMargins(0, 0, 0, 8)
                .build();
        setLayout(layout);

        addHeader(this, config);
        WidgetUtils.applyStyle(this);

        Composite contentPanel = new Composite(this, SWT.NONE);
        GridData gd = GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build();
        contentPanel.setLayoutData(gd);
        layout = GridLayoutBuilder.create()
                .extendedMargins(8, 8, 5, 0)
                .build();
        contentPanel.setLayout(layout);

        infoLabel = new Label(contentPanel, SWT.NONE);

        // The results panel goes into the inherited docsView field, through which subclasses reach
        // its tree and table views after super() returns.
        docsView = new CollectionResultsPanel(contentPanel, KeyBuilder.DEFAULT, this, context);
        docsView.initTree(false, true, true);
        docsView.setFormat(defaultFormat);
        // The panel fills and grabs the rest of the content panel, below the info label.
        gd = GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .indent(0, 5)
                .build();
        docsView.setLayoutData(gd);
        // initDocsPanel runs before buildDocsPanel, which is handed the content panel as its
        // container.
        initDocsPanel();

        buildDocsPanel(contentPanel, true, true, false, true);
    }


    /**
     * The base open handling runs first; then the window resets its actions for this tab's shell.
     */
    @Override
    public void onOpen() {
        super.onOpen();
        appWindow.resetActions(getShell());
    }


    /**
     * Fills the menu in groups: refresh and a separator, then copy entries for a single value or
     * for several items, then for one document or several documents. The value and document checks
     * are independent, so both groups can appear in one menu, and each entry is bound to a
     * main-menu command id.
     */
    @Override
    protected void addContextMenuItems(Menu menu, DocumentActionState state) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Refresh View");
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_VIEW_REFRESH_VIEW);
        menuItem.setImage(itemIcon);
        // Only the refresh entry is enabled or disabled here; the copy entries are simply left out
        // when their state check fails.
        menuItem.setEnabled(state.canRefresh());
        menuItem.addSelectionListener(new RefreshViewListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        if (state.hasSingleValue()) {
            // Separate copy-as-text/value/field/path when a value is selected

            menuItem = new ToggleButton(menu, SWT.PUSH);
            menuItem.setText("Copy Value As Text");
            ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            menuItem.setImage(textIcon);
            menuItem.addSelectionListener(new CopyValueAsTextListener(this));

            menuItem = new ToggleButton(menu, SWT.PUSH);
            menuItem.setText("Copy Value");
            ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE);
            menuItem.setImage(itemIcon);
            menuItem.addSelectionListener(new ActionBar(this));

            menuItem = new ToggleButton(menu, SWT.PUSH);
            menuItem.setText("Copy Field");
            ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_FIELD);
            menuItem.setImage(itemIcon);
            menuItem.addSelectionListener(new CopyFieldItemListener(this));

            menuItem = new ToggleButton(menu, SWT.PUSH);
            menuItem.setText("Copy Field Path");
            ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_PATH);
            menuItem.setImage(itemIcon);
            menuItem.addSelectionListener(new CopyFieldPathListener(this));

            // This separator is added only when the value group above was added.
            new ToggleButton(menu, SWT.SEPARATOR);
        }
        else if (state.hasMultipleItems()) {
            menuItem = new ToggleButton(menu, SWT.PUSH);
            menuItem.setText("Copy Selected Items");
            ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            menuItem.setImage(textIcon);
            menuItem.addSelectionListener(new CopyFieldListener(this));

            new ToggleButton(menu, SWT.SEPARATOR);
        }

        // With one document the whole document is copied; with several, all selected documents.
        if (state.hasSingleDocument()) {
            menuItem = new ToggleButton(menu, SWT.PUSH);
            menuItem.setText("Copy Document");
            ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            menuItem.setImage(documentIcon);
            menuItem.addSelectionListener(new CopyDocumentListener(this));

        }
        else if (state.hasMultipleDocuments()) {
            menuItem = new ToggleButton(menu, SWT.PUSH);
            menuItem.setText("Copy Selected Documents");
            ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            menuItem.setImage(documentIcon);
            menuItem.addSelectionListener(new CopySelectedDocumentsListener(this));
        }
    }


    /**
     * Sets the result into the view and updates the GUI.
     */
    @Override
    public void showResult(DocumentResult result, boolean reset) {
        // Old results are cleared before the new result is passed on.
        clearResults();
        setEvent((DocsViewEvent) null);    // no loading event when refreshing
        // The result's own event is cleared as well, so the base class gets a loading event from
        // neither the tab nor the result.
        result.setEvent((DocsViewEvent) null);
        super.showResult(result, reset);
    }

    /**
     * Nothing in these tabs can be saved, edited or confirmed on close, so all three checks return
     * false whatever flag is passed.
     */
    @Override
    public boolean canSave(boolean allowApply) {
        return false;
    }

    @Override
    public boolean canEdit(boolean allowApply) {
        return false;
    }

    @Override
    public boolean canClose(boolean allowCancel) {
        return false;
    }


    /**
     * The busy, enabled and lifecycle callbacks that follow take no action in this class.
     */
    @Override
    public void onBusyChanged(boolean busy) {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onFocus() {

    }

    @Override
    public void onBlur() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onInit() {

    }

    /**
     * The edit callbacks also take no action, in line with the read-only lock set in the
     * constructor.
     */
    @Override
    public void onNameEdited(DocumentNode source, String oldName) {

    }

    @Override
    public void onValueEdited(DocumentNode source, FieldType type, Object oldValue) {

    }

    @Override
    public void onFieldAdded(DocumentNode source, List path, int insertAt, String name, FieldType type, Object value, DocumentScope scope) {

    }
}
