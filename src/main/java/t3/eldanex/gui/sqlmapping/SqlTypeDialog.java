/*
 * Dialog for viewing and editing SQL type mappings for each database format. A combo lists the
 * keys of the supplied map, and a three-column table shows the TypeMappingEntry objects of the
 * DatabaseTypeMappings stored under the selected key. Toolbar items add, remove and reset custom
 * types through separate listener classes that receive this dialog. updateButtonStates enables
 * remove and reset based on the selected entry. refreshViewerInput reloads the table for the key
 * currently selected, and the button bar holds a single OK button.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.veltavio.SqlFormat;
import app.utils.Platform;
import app.utils.docsview.FocusCellRowHighlighter;
import app.utils.docsview.ListTableViewer;
import app.utils.gui.AuthModeCombo;
import app.utils.gui.SelectionEditorActivationStrategy;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.sqlexport.DatabaseTypeMappings;
import t3.utils.sqlexport.TypeMappingEntry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public class SqlTypeDialog extends BaseDialog {
   
    /**
     * Keys are SqlFormat values, as the combo's label function shows; each value must be a
     * DatabaseTypeMappings, because the viewer input is cast to it.
     */
    Map sqlDatabases;
    /**
     * Passed to the database combo together with the list of keys.
     */
    SqlFormat sqlFormat;
    AuthModeCombo databaseCombo;
    ListTableViewer typeViewer;
    private ToolItem removeItem;
    private ToolItem resetItem;
    /**
     * getResults hands out this same list, not a copy.
     */
    final List results = new ArrayList();
    /**
     * Only stores the arguments; the combo, viewer and tool items stay null until createDialogArea
     * builds them.
     */
    public SqlTypeDialog(Shell aParentShell, Map aSqlDatabases, SqlFormat aSqlFormat) {
        super(aParentShell);
        setDialogTitle("Edit SQL types");
        sqlDatabases = aSqlDatabases;
        sqlFormat = aSqlFormat;
    }
    
    protected Control createDialogArea(Composite aComposite) {
        Composite c = (Composite) super.createDialogArea(aComposite);
        
        // Top row: a two-column grid holding the label and the database combo.
        Composite databaseComposite = new Composite(c, SWT.NONE); 
        databaseComposite.setLayout(GridLayoutBuilder.swtDefaults()
               .numColumns(2).margins(10,15).build());
        databaseComposite.setLayoutData(
            GridDataBuilder.swtDefaults()
               .grab(true, false).align(SWT.FILL, SWT.FILL)
               .build());
        Label label = new Label(databaseComposite, SWT.WRAP);
        label.setText("SQL database: ");
        label.setLayoutData(GridDataBuilder.swtDefaults()
               .span(1, 1).grab(false, false)
               .build());

        // The items are a copy of the map's key set, so their order follows the map's iteration
        // order; each item is shown by its display name.
        databaseCombo = new AuthModeCombo(databaseComposite, new ArrayList(sqlDatabases.keySet()), sqlFormat, (SqlFormat a) -> a.getDisplayName());
        databaseCombo.addChangeListener(new DocsTableViewStateConverter(this));
        databaseCombo.setLayoutData(
            GridDataBuilder.swtDefaults()
               .align(SWT.FILL, SWT.CENTER)
               .span(1, 1).grab(true, false)
               .build());
        
        Composite tableComposite = new Composite(c, SWT.NONE); 
        tableComposite.setLayout(GridLayoutBuilder.swtDefaults()
               .numColumns(2).margins(-1,15).build());
        // The hint sets the preferred width and height of the table area to 520 by 400 pixels.
        tableComposite.setLayoutData(
            GridDataBuilder.swtDefaults()
               .grab(true, true).align(SWT.FILL, SWT.FILL)
               .hint(520,  400)
               .build());
        
        ToolBar toolBar = new ToolBar(tableComposite, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            
        }
        toolBar.setLayout(GridLayoutBuilder.fillDefaults()
                .build());
        toolBar.setLayoutData(
            GridDataBuilder.fillDefaults()
                .span(2, 1).grab(false, false)
                .build());
        
        ToolItem item = new ToolItem (toolBar, SWT.FLAT | SWT.PUSH);
        item.setImage(IconFactory.getImage(IconName.Add));
        item.setText("Add custom SQL type");
        item.addSelectionListener(new AddSqlTypeListener(this));
        
        // Remove and reset start disabled because no row is selected yet; updateButtonStates
        // enables them once a row is selected.
        removeItem = new ToolItem (toolBar, SWT.FLAT | SWT.PUSH);
        removeItem.setImage(IconFactory.getImage(IconName.Remove));
        removeItem.setText("Remove custom SQL type");
        removeItem.addSelectionListener(new RemoveSqlTypeListener(this));
        removeItem.setEnabled(false);

        resetItem = new ToolItem (toolBar, SWT.FLAT | SWT.PUSH);
        resetItem.setImage(IconFactory.getImage(IconName.Undo));
        resetItem.setText("Reset to default SQL type");
        resetItem.addSelectionListener(new ResetSqlTypeListener(this));
        resetItem.setEnabled(false);
        

        // Composite holding the type table
        Composite innerComposite = new Composite(tableComposite, SWT.NONE);
        innerComposite.setLayoutData(
                GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true).span(2, 1)
                .build());
        
        Table table = (Table) WidgetFactory.DEFAULT.createTable(innerComposite);
        TableColumn iconColumn  = new TableColumn(table, SWT.NONE);
        iconColumn.setText(" ");

        TableColumn collectionNameColumn  = new TableColumn(table, SWT.NONE);
        collectionNameColumn.setText("Source Type");
        
        TableColumn tableNameColumn  = new TableColumn(table, SWT.NONE);
        tableNameColumn.setText("SQL Type");
        
        // TableColumnLayout shares the width by weight 2:4:4, so at 500 pixels the icon column
        // gets 100 and each type column 200; it must be set on the composite that holds only the
        // table, hence innerComposite.
        TableColumnLayout layout = new TableColumnLayout();

        layout.setColumnData(iconColumn, new ColumnWeightData(2));
        layout.setColumnData(collectionNameColumn, new ColumnWeightData(4));
        layout.setColumnData(tableNameColumn, new ColumnWeightData(4));

        // These starting widths are replaced once the layout applies the weights.
        iconColumn.setWidth(100);
        collectionNameColumn.setWidth(180);
        tableNameColumn.setWidth(180);
        
        
        innerComposite.setLayout(layout);

        
        typeViewer = new ListTableViewer(table);
        TableViewerColumn iconViewerColumn = new TableViewerColumn(typeViewer, iconColumn);
        TableViewerColumn collectionNameViewerColumn = new TableViewerColumn(typeViewer, collectionNameColumn);
        TableViewerColumn tableNameViewerColumn = new TableViewerColumn(typeViewer, tableNameColumn);
 
        // The row highlighter and focus cell manager let the keyboard move a focus cell around the
        // table; TableViewerEditor.create then ties editing to it, with activation by the custom
        // strategy or by keyboard, and Tab moving vertically.
        FocusCellHighlighter cellHighlighter = new FocusCellRowHighlighter(typeViewer);
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(
                typeViewer, cellHighlighter);
        typeViewer.setFocusManager(focusCellManager);
        SelectionEditorActivationStrategy strategy2 = new SelectionEditorActivationStrategy(typeViewer);
        TableViewerEditor.create(typeViewer, focusCellManager, strategy2, 
                    ColumnViewerEditor.KEYBOARD_ACTIVATION |
                    ColumnViewerEditor.TABBING_VERTICAL);
        
        // The source and SQL type columns both get editing support, while the icon column only
        // renders.
        iconViewerColumn.setLabelProvider(new IconLabelProvider(this));
        collectionNameViewerColumn.setLabelProvider(new ActionBar(this));
        collectionNameViewerColumn.setEditingSupport(new SourceTypeEditingSupport(this, typeViewer));
        tableNameViewerColumn.setLabelProvider(new ConflictStrategy(this));
        tableNameViewerColumn.setEditingSupport(new SqlTypeEditingSupport(this, typeViewer));
        // Keeps the enablement of remove and reset in step with every selection change.
        typeViewer.addSelectionChangedListener((SelectionChangedEvent event) -> {
            updateButtonStates();
        });
        typeViewer.setContentProvider(new ArrayContentProvider());
        // The input is an array snapshot of the entries for the selected key, so later changes to
        // the entry list appear only after refreshViewerInput.
        typeViewer.setInput(((DatabaseTypeMappings)sqlDatabases.get(databaseCombo.getSelected())).getEntries().toArray());

        return c;
    }
 
    
    final void updateButtonStates() {
       // Only the first selected entry decides: reset is enabled only when its type info is
       // modified, and remove only when the entry is not built-in.
       if (!typeViewer.getSelection().isEmpty()) {
            TypeMappingEntry typeEntry = (TypeMappingEntry) typeViewer.getStructuredSelection().getFirstElement();
            resetItem.setEnabled(typeEntry.getTypeInfo().isModified());
            removeItem.setEnabled(!typeEntry.isBuiltIn());
       } else {
            // With nothing selected, both items are disabled.
            resetItem.setEnabled(false);
            removeItem.setEnabled(false);
       }     
    }
    

    
    /**
     * Rebuilds the array snapshot for whichever key the combo has selected now.
     */
    protected void refreshViewerInput() {
        typeViewer.setInput(((DatabaseTypeMappings)sqlDatabases.get(databaseCombo.getSelected())).getEntries().toArray());
    }
    
    
    public List getResults() {
        return results;
    }

    protected void createButtonsForButtonBar(Composite aParent) {
        // Replaces the inherited button bar with a single OK button, marked as the default.
        createButton(aParent, OK, IDialogConstants.OK_LABEL, true);
    }

    
}
