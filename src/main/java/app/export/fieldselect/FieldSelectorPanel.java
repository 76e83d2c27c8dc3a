/*
 * Builds a checkbox table of field names with a filter box, move up and down buttons, tick-all and
 * untick-all buttons and a sort combo, and reports the ticked names to an onChange callback. The
 * table shows a private list of FieldItem wrappers built from allFields. Moving, sorting and
 * ticking all mutate that list in place and then refresh the viewer. Each of those changes ends in
 * updateSelectedNames, which rebuilds the ticked names in current row order and passes them to
 * onChange. The package's listener classes reach back into the panel through its package-visible
 * methods and fields.
 */
package app.export.fieldselect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FieldTableViewer;
import app.utils.Platform;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.keys.KeyBindings;
import app.utils.docsview.FocusCellRowHighlighter;
import t3.utils.docsview.tableview.SortOrder;
import app.utils.gui.PlaceholderTextField;
import app.utils.gui.SelectionEditorActivationStrategy;
import app.utils.gui.TextChangeListener2;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Provides a Composite for selecting and deselecting fields.
 */
public class FieldSelectorPanel {

    /**
     * Names in their given order; the natural sort ranks rows by each name's index in this list.
     */
    private List allFields;
    /**
     * Replaced by a new list on every update, so a caller holding an earlier list does not see
     * later changes.
     */
    private List selectedNames = new ArrayList();

    /**
     * Row model behind the table; its order is the display order, which sorting and moving change
     * in place.
     */
    private List<FieldItem> fields;
    /** Names shown unticked when the panel is built; every other field starts ticked. */
    private final List unticked;
    /** Gets the checked names, in their order, after each change. */
    private final Consumer<List> onChange;

    public FieldSelectorPanel(Composite composite, List allFields, List unticked, Consumer<List> onChange) {
        this.allFields = allFields;
        this.unticked = unticked;
        // These must be set before buildLayout, because building the table already reads unticked,
        // sorts the rows and calls onChange with the initial ticked names.
        this.onChange = onChange;
        buildLayout(composite);
    }

    protected ToolItem moveUpItem;
    protected ToolItem moveDownItem;
    protected ToolItem selectAllItem;
    protected ToolItem deselectAllItem;
    Combo sortCombo;
    PlaceholderTextField filterText;
    private FieldTableViewer viewer;

    protected final IContentProvider contentProvider = new FieldContentProvider(this);

    private Comparator ascendingComparator = (Comparator<FieldItem>)
            (o1, o2) -> o1.getFieldName().compareTo(o2.getFieldName());

    private Comparator descendingComparator = (Comparator<FieldItem>)
            (o1, o2) -> o1.getFieldName().compareTo(o2.getFieldName()) * -1;

    private Comparator naturalComparator = Comparator
            .comparingInt(o -> allFields.indexOf(((FieldItem) o).fieldName));

    private void buildLayout(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label label = new Label(panel, SWT.NONE);
        label.setText("Select fields");
        label.setLayoutData(GridDataBuilder.create().grab(true, false)
                .align(SWT.LEFT, SWT.CENTER).build());
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // The toolbar is built before the table because the table build ends in applySort and
        // updateButtons, which use sortCombo and the toolbar items.
        buildToolBar(panel);

        Composite content = new Composite(panel, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().build());
        content.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        filterText = new PlaceholderTextField(content, "Click here to filter fields", SWT.SEARCH);
        filterText.setToolTipText("Filter fields by name.");
        filterText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        viewer = buildTable(content);
        viewer.getTable().setMenu(buildMenu(content));
        viewer.getTable().setFocus();

        bindShortcuts(viewer);

        filterText.addChangeListener((TextChangeListener2) viewer::refresh);

        // Inside the filter box, the find command sends focus back to the table and Escape clears
        // the filter.
        KeyBindings s = new KeyBindings();
        s.onCommand(CommandId.FIND_REPLACE_OPEN_FIND).perform(() -> viewer.getTable().setFocus());
        s.onKey(SWT.ESC).perform(this::clearFilter);
        KeyListenerFactory.install(filterText, s);
    }

    private void buildToolBar(Composite panel) {
        Composite tools = new Composite(panel, SWT.NONE);
        tools.setLayout(GridLayoutBuilder.create().numColumns(3).equalWidth(false).build());
        tools.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, false).build());

        ToolBar toolbar = (ToolBar) WidgetFactory.toolBar.create(tools);
        toolbar.setLayoutData(GridDataBuilder.create().build());

        moveUpItem = new ToolItem(toolbar, SWT.PUSH);
        moveUpItem.addSelectionListener(new MoveUpListener(this));
        moveUpItem.setImage(IconFactory.getImage(IconName.MoveUp));
        moveDownItem = new ToolItem(toolbar, SWT.PUSH);
        moveDownItem.addSelectionListener(new MoveDownListener(this));
        moveDownItem.setImage(IconFactory.getImage(IconName.MoveDown));
        WidgetUtils.addSeparator(toolbar);
        selectAllItem = new ToolItem(toolbar, SWT.PUSH);
        selectAllItem.setText("Select all");
        selectAllItem.setImage(IconFactory.getImage(IconName.SelectAll));
        selectAllItem.addSelectionListener(new SelectAllListener(this));
        deselectAllItem = new ToolItem(toolbar, SWT.PUSH);
        deselectAllItem.setText("Deselect all");
        deselectAllItem.setImage(IconFactory.getImage(IconName.DeselectAll));
        deselectAllItem.addSelectionListener(new DeselectAllListener(this));

        Label label = new Label(tools, SWT.NONE);
        label.setText("Sort by:");
        label.setLayoutData(GridDataBuilder.create().grab(true, false)
                .align(SWT.RIGHT, SWT.CENTER).build());

        sortCombo = (Combo) WidgetFactory.combo.create(tools);

        // The combo lists SortOrder constant names verbatim. SortOrderListener parses them back
        // with SortOrder.valueOf, so the entries must stay exact enum names.
        for (SortOrder sortOrder : SortOrder.values())
            sortCombo.add(sortOrder.name());

        sortCombo.addSelectionListener(new SortOrderListener(this));
    }

    private FieldTableViewer buildTable(Composite content) {
        Composite tableComposite = new Composite(content, SWT.BORDER);
        // The table area grabs spare space but asks for a height of 175 pixels.
        tableComposite.setLayoutData(
                GridDataBuilder.create().align(GridData.FILL, GridData.FILL)
                        .grab(true, true).hint(SWT.DEFAULT, 175).build());

        viewer = FieldTableViewer.create(tableComposite);
        viewer.getTable().setLayoutData(
                GridDataBuilder.create().align(GridData.FILL, GridData.FILL)
                        .grab(true, true).build());

        Table table = viewer.getTable();

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText("Field name");

        TableColumnLayout columnLayout = new TableColumnLayout();
        columnLayout.setColumnData(nameColumn, new ColumnWeightData(30));
        tableComposite.setLayout(columnLayout);

        table.pack();

        if (Platform.isMac() || Platform.isLinux())
            table.addDragDetectListener(e -> table.setFocus());

        table.addListener(SWT.EraseItem, new TableEventListener(this));

        FocusCellRowHighlighter highlighter = new FocusCellRowHighlighter(viewer);
        TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(viewer, highlighter);
        viewer.setFocusManager(focusManager);

        SelectionEditorActivationStrategy activationStrategy = new SelectionEditorActivationStrategy(viewer);
        TableViewerEditor.create(viewer, focusManager, activationStrategy, 40);

        viewer.setContentProvider(contentProvider);
        viewer.setCheckStateProvider(new FieldCheckStateProvider(this));

        viewer.addSelectionChangedListener(selectionChangedEvent -> updateButtons());
        // Ticking a box on a row that is part of the selection applies the state to every selected
        // row; otherwise only that row changes.
        viewer.addCheckStateListener(checkStateChangedEvent -> setCheckedFor(checkStateChangedEvent.getElement(),
                checkStateChangedEvent.getChecked()));

        TableViewerColumn nameViewerColumn = new TableViewerColumn(viewer, nameColumn);
        nameViewerColumn.setLabelProvider(new FieldLabelProvider(this));

        // Rows are built and sorted into natural order before the viewer is returned, so the first
        // onChange call happens during construction.
        setFields(allFields);
        applySort(SortOrder.Natural);

        return viewer;
    }

    private Menu buildMenu(Composite composite) {
        Menu menu = new Menu(composite.getShell(), SWT.POP_UP);

        // The popup menu belongs to the shell, so it is disposed explicitly when the content
        // composite goes away.
        composite.addDisposeListener(disposeEvent -> menu.dispose());

        ToggleButton moveUpButton = new ToggleButton(menu, SWT.NONE);
        moveUpButton.setText("Move up");
        moveUpButton.addSelectionListener(new ExportRefreshListener(this));

        ToggleButton moveDownButton = new ToggleButton(menu, SWT.NONE);
        moveDownButton.setText("Move down");
        moveDownButton.addSelectionListener(new MoveDownMenuListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ToggleButton tickButton = new ToggleButton(menu, SWT.NONE);
        tickButton.setText("Tick selected fields");
        tickButton.addSelectionListener(new TickSelectedListener(this));

        ToggleButton untickButton = new ToggleButton(menu, SWT.NONE);
        untickButton.setText("Untick selected fields");
        untickButton.addSelectionListener(new UntickSelectedListener(this));

        menu.addMenuListener(new ExportMenuListener(this, moveUpButton, moveDownButton, tickButton, untickButton));

        return menu;
    }

    private void bindShortcuts(TableViewer viewer) {
        KeyBindings s = new KeyBindings();
        s.onCommand(CommandId.EXPORT_TICK_FIELDS).perform(() -> setTicked(true));
        s.onCommand(CommandId.EXPORT_UNTICK_FIELDS).perform(() -> setTicked(false));
        // Select-all here selects a copy of every row in the table; it does not tick them.
        s.onCommand(CommandId.GENERAL_SELECT_ALL).perform(() -> viewer.setSelection(new StructuredSelection(copyFields())));
        s.onCommand(CommandId.FIND_REPLACE_OPEN_FIND).perform(() -> {
            // The find shortcut does nothing once the filter box is null or disposed.
            if (WidgetUtils.isNullOrDisposed(filterText))
                return;

            filterText.setFocus();
        });
        s.onCommand(CommandId.EXPORT_MOVE_UP).perform(this::moveSelectedUp);
        s.onCommand(CommandId.EXPORT_MOVE_DOWN).perform(this::moveSelectedDown);
        KeyListenerFactory.install(viewer.getTable(), s);
    }

    private void setFields(List fields) {
        this.fields = FieldItem.fromNames(fields);
        // Each name starts ticked unless unticked contains it, matched by equals on the name.
        this.fields.forEach(item -> item.setChecked(!unticked.contains(item.getFieldName())));

        viewer.setInput(this.fields);
        viewer.refresh();
        // setFields itself does not notify onChange; the sort that follows it in buildTable does.
        updateButtons();
    }

    final void setTicked(boolean ticked) {
        setCheckedFor(null, ticked);
    }

    /**
     * A null object means the first selected row, so the whole selection gets the state. With an
     * empty selection nothing changes, yet the viewer still refreshes and onChange still fires.
     */
    private void setCheckedFor(Object object, boolean checked) {
        IStructuredSelection selection = viewer.getStructuredSelection();

        if (object == null)
            object = selection.getFirstElement();

        List elements = selection.toList();

        // Example: rows a, b and c with a and b selected; ticking c's box changes only c, while
        // ticking b's box sets both a and b.
        if (elements.contains(object))
            for (FieldItem item : (List<FieldItem>) elements)
                item.setChecked(checked);
        else if (object != null)
            ((FieldItem) object).setChecked(checked);

        viewer.refresh();
        updateSelectedNames();
    }


    final void applySort(SortOrder sortOrder) {
        sortItems(sortOrder);
        // Selecting the matching combo entry keeps the combo in step when the sort is applied from
        // code rather than from the combo.
        sortCombo.select(sortCombo.indexOf(sortOrder.name()));
    }

    private void sortItems(SortOrder sortOrder) {
        // List.sort is stable, so rows with equal keys, such as duplicate names in natural order,
        // keep their current relative order.
        switch (sortOrder) {
            case Ascending:
                this.fields.sort(this.ascendingComparator);
                break;
            case Natural:
                this.fields.sort(this.naturalComparator);
                break;
            case Descending:
                this.fields.sort(this.descendingComparator);
        }

        viewer.refresh();
        updateSelectedNames();
    }

    /**
     * Re-enables Select all and Deselect all on each call. Move up needs the first selected row
     * below the top. Move down compares first index plus selection size against the row count:
     * with 5 rows and rows 2 and 3 selected, 2 + 2 = 4 < 5, so it stays enabled.
     */
    private void updateButtons() {
        selectAllItem.setEnabled(true);
        deselectAllItem.setEnabled(true);

        IStructuredSelection selection = viewer.getStructuredSelection();

        if (selection.isEmpty()) {
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
        } else {
            FieldItem firstItem = (FieldItem) selection.getFirstElement();
            moveUpItem.setEnabled(this.fields.indexOf(firstItem) > 0);
            moveDownItem.setEnabled(this.fields.indexOf(firstItem) + selection.size() < this.fields.size());
        }
    }

    /**
     * Returns true only when there was filter text to clear; in that case the table is refreshed
     * and refocused.
     */
    private boolean clearFilter() {
        if (!WidgetUtils.isNullOrDisposed(filterText)) {
            if (filterText.getValue().isPresent()) {
                filterText.clear();
                viewer.refresh();
                viewer.getTable().setFocus();
                return true;
            }
        }

        return false;
    }

    /**
     * Each selected row swaps with the row above it, in selection order. Example: rows a, b, c, d
     * with b and c selected gives b, a, c, d and then b, c, a, d. With no selection the index is
     * -1 and nothing moves; nothing moves either when the first selected row is at the top.
     */
    protected void moveSelectedUp() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        FieldItem firstItem = (FieldItem) selection.getFirstElement();

        int firstIndex = this.fields.indexOf(firstItem);

        if (firstIndex > 0) {
            for (FieldItem fieldItem : (List<FieldItem>) selection.toList()) {
                int index = this.fields.indexOf(fieldItem);
                Collections.swap(this.fields, index, index - 1);
            }

            // After the move the first selected row sits at firstIndex - 1, so Move up stays
            // enabled only if that is still above index 0.
            moveUpItem.setEnabled(firstIndex - 1 > 0);
            moveDownItem.setEnabled(true);
            viewer.refresh();
        }

        viewer.getTable().showSelection();
        updateSelectedNames();
    }

    /**
     * The selection is walked from last to first, so each row swaps into the slot below it without
     * passing another selected row. Nothing moves when the last selected row is already at the
     * bottom.
     */
    protected void moveSelectedDown() {
        List elements = viewer.getStructuredSelection().toList();
        if (elements.isEmpty())
            return;
        Collections.reverse(elements);

        FieldItem lastItem = (FieldItem) elements.get(0);

        int lastIndex = this.fields.indexOf(lastItem);

        if (lastIndex < this.fields.size() - 1) {
            for (FieldItem element : (List<FieldItem>) elements) {
                int index = this.fields.indexOf(element);
                Collections.swap(this.fields, index, index + 1);
            }

            moveUpItem.setEnabled(true);
            // The last selected row is now at lastIndex + 1, so another move down needs lastIndex
            // + 1 < size - 1, that is lastIndex < size - 2.
            moveDownItem.setEnabled(lastIndex < this.fields.size() - 2);
            viewer.refresh();
        }

        viewer.getTable().showSelection();
        updateSelectedNames();
    }

    /**
     * Ticks or unticks every row, including rows the filter may be hiding, then reports the new
     * ticked names.
     */
    protected void setAllChecked(boolean value) {
        for (FieldItem item : (List<FieldItem>) this.fields)
            item.setChecked(value);

        viewer.refresh();
        updateSelectedNames();
    }

    protected IStructuredSelection getSelection() {
        return viewer.getStructuredSelection();
    }

    /**
     * Returns a copy of the rows in current display order, or an empty immutable list before the
     * rows exist.
     */
    protected List copyFields() {
        return this.fields == null ? Collections.EMPTY_LIST : new ArrayList<>(this.fields);
    }

    private void updateSelectedNames() {
        // Rebuilds the names in current row order, so onChange sees reorders as well as tick
        // changes.
        this.selectedNames = FieldItem.selectedNames(this.fields);
        onChange.accept(this.selectedNames);
    }

    /**
     * Returns the same list last passed to onChange.
     */
    public List getSelectedNames() {
        return this.selectedNames;
    }

}
