package app.export.view;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.compare.FieldMatch;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.compare.MatchType;
import app.diff.rows.TreeComparisonRow;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;

/**
 * Chooses which fields a comparison row compares: all of them, only the listed ones, or all but
 * the listed ones. The fields of sample documents are offered for the list.
 */
public class ExportPanel extends Dialog {

    private final TreeComparisonRow row;
    private final MongoConnectionInfo sourceInfo;
    private final MongoConnectionInfo targetInfo;
    private final FieldMatchList fields;
    private final List<String> documentFields = new ArrayList<>();

    Button simpleToggle;
    Button fieldsToggle;
    Button orderToggle;
    Table itemTable;
    Table listTable;
    private TableViewer listViewer;

    public ExportPanel(Shell parentShell, TreeComparisonRow row, MongoConnectionInfo sourceInfo,
                       MongoConnectionInfo targetInfo) {
        super(parentShell);
        this.row = row;
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.fields = new FieldMatchList(row.getCompareMode() == FieldMode.IGNORE_FIELDS
                ? row.getIgnoredFields() : row.getComparisonFields());
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Compared Fields");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(2, true));

        Label route = new Label(container, SWT.NONE);
        route.setText(sourceInfo.getDisplayString() + "  →  " + targetInfo.getDisplayString());
        route.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        simpleToggle = createToggle(container, "Compare all fields");
        fieldsToggle = createToggle(container, "Compare only the listed fields");
        orderToggle = createToggle(container, "Compare all fields except the listed ones");

        Composite fieldsPane = new Composite(container, SWT.NONE);
        fieldsPane.setLayout(new GridLayout());
        fieldsPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(fieldsPane, SWT.NONE).setText("Fields of the sample documents:");
        itemTable = new Table(fieldsPane, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        itemTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Menu menu = new Menu(itemTable);
        menu.addMenuListener(new ListMenuShowListener(this, menu));
        itemTable.setMenu(menu);
        itemTable.addListener(SWT.DefaultSelection, e -> addItem());
        Button addButton = new Button(fieldsPane, SWT.PUSH);
        addButton.setText("Add →");
        addButton.addSelectionListener(new ActionSelectionAdapter(new PanelActionHolder(this)));

        Composite orderPane = new Composite(container, SWT.NONE);
        orderPane.setLayout(new GridLayout());
        orderPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(orderPane, SWT.NONE).setText("Listed fields:");
        listViewer = new TableViewer(orderPane, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        listTable = listViewer.getTable();
        listTable.setHeaderVisible(true);
        listTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableViewerColumn nameColumn = new TableViewerColumn(listViewer, SWT.NONE);
        nameColumn.getColumn().setText("Field");
        nameColumn.getColumn().setWidth(160);
        nameColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(o -> ((FieldMatch) o).fieldName));
        TableViewerColumn matchColumn = new TableViewerColumn(listViewer, SWT.NONE);
        matchColumn.getColumn().setText("Match");
        matchColumn.getColumn().setWidth(140);
        matchColumn.setLabelProvider(new TextLabelProvider(this));
        matchColumn.setEditingSupport(new ComboEditingSupport(listViewer));
        listViewer.setContentProvider(new ElementContentProvider(this));
        listViewer.setInput(fields);
        listTable.addMouseListener(new DoubleClickListener(this));
        listTable.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.DEL)
                removeListed();
        });

        FieldMode mode = row.getCompareMode();
        simpleToggle.setSelection(mode != FieldMode.SPECIFIC_FIELDS && mode != FieldMode.IGNORE_FIELDS);
        fieldsToggle.setSelection(mode == FieldMode.SPECIFIC_FIELDS);
        orderToggle.setSelection(mode == FieldMode.IGNORE_FIELDS);
        simpleToggle.addSelectionListener(new SimpleModeListener(this, fieldsPane, orderPane, container));
        for (Button toggle : new Button[] { fieldsToggle, orderToggle })
            toggle.addListener(SWT.Selection, e -> {
                if (toggle.getSelection())
                    showPanes(container, fieldsPane, orderPane);
            });
        if (simpleToggle.getSelection())
            simpleToggle.notifyListeners(SWT.Selection, null);

        fillItemTable();
        return container;
    }

    private static Button createToggle(Composite parent, String text) {
        Button toggle = new Button(parent, SWT.RADIO);
        toggle.setText(text);
        toggle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return toggle;
    }

    private static void showPanes(Composite container, Composite... panes) {
        for (Composite pane : panes) {
            pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            pane.setVisible(true);
        }
        container.layout(true, true);
    }

    /**
     * Offers the top-level fields of the given documents, each name once in the order first met.
     */
    public void setDocuments(Collection2 documents) {
        Set<String> names = new LinkedHashSet<>();
        for (DocumentNode document : documents.getChildren()) {
            List<DocumentNode> children = document.getChildren();
            if (children == null || children.isEmpty())
                names.add(document.getName());
            else
                children.forEach(field -> names.add(field.getName()));
        }
        documentFields.clear();
        documentFields.addAll(names);
        fillItemTable();
    }

    private void fillItemTable() {
        if (itemTable == null || itemTable.isDisposed())
            return;
        itemTable.removeAll();
        for (String name : documentFields)
            new TableItem(itemTable, SWT.NONE).setText(name);
    }

    /**
     * Lists the fields selected among the document fields; a field already listed is not added again.
     */
    void addItem() {
        for (TableItem item : itemTable.getSelection()) {
            String name = item.getText();
            boolean listed = ((List<FieldMatch>) fields.getItems()).stream().anyMatch(f -> f.fieldName.equals(name));
            if (!listed)
                fields.addMatch(new FieldMatch(name, MatchType.ABSOLUTE_PATH));
        }
        listViewer.refresh();
    }

    /**
     * Takes the fields selected among the document fields out of the list.
     */
    void removeItem() {
        Set<String> names = new LinkedHashSet<>();
        for (TableItem item : itemTable.getSelection())
            names.add(item.getText());
        keepListed(f -> !names.contains(f.fieldName));
    }

    private void removeListed() {
        List<Object> selected = listViewer.getStructuredSelection().toList();
        keepListed(f -> !selected.contains(f));
    }

    private void keepListed(java.util.function.Predicate<FieldMatch> keep) {
        List<FieldMatch> kept = new ArrayList<>();
        for (FieldMatch f : (List<FieldMatch>) fields.getItems())
            if (keep.test(f))
                kept.add(f);
        fields.clear();
        kept.forEach(fields::addMatch);
        listViewer.refresh();
    }

    /**
     * Starts editing the match type of the first selected listed field.
     */
    void openSelected() {
        Object selected = listViewer.getStructuredSelection().getFirstElement();
        if (selected != null)
            listViewer.editElement(selected, 1);
    }

    @Override
    protected void okPressed() {
        if (fieldsToggle.getSelection()) {
            row.setCompareMode(FieldMode.SPECIFIC_FIELDS);
            row.setComparisonFields(fields);
        } else if (orderToggle.getSelection()) {
            row.setCompareMode(FieldMode.IGNORE_FIELDS);
            row.setIgnoredFields(fields);
        } else {
            row.setCompareMode(FieldMode.ALL_FIELDS);
        }
        super.okPressed();
    }
}
