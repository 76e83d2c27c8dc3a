/*
 * Shows the unused datasets in a three-column table and, below it, a DatasetFieldPanel for the
 * field name. Selecting a row copies the dataset source's name into that panel and hands the
 * DatasetEntry to the onSelection callback. The first row is selected on construction and the same
 * steps are applied by hand, so when the list is not empty the callback fires once before the user
 * does anything.
 */
package t3.eldanex.gui.fieldeditor;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.migration.DatasetEntry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutHelper;
import t3.utils.widgets.WidgetFactory;

public class UnusedDatasetPicker extends Composite {
    private final DatasetFieldPanel selectedPanel;

    public UnusedDatasetPicker(Composite parent, List items, Consumer onSelection, ActionBar selected) {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 15).extendedMargins(0, 0, 5, 15).build());

        Composite listPanel = new Composite(this, SWT.NONE);
        // Asks for a height of 220 pixels while grabbing spare space in both directions.
        listPanel.setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.DEFAULT, 220).build());
        listPanel.setLayout(GridLayoutBuilder.create().build());

        new Label(listPanel, SWT.NONE).setText("Select one of the following unused datasets:");
        
        Table dataTable = (Table) WidgetFactory.TABLE.create(listPanel);
        dataTable.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        TableColumn tableColumn = new TableColumn(dataTable, SWT.NONE);
        tableColumn.setText("Table/Query");
        tableColumn.setWidth(120);

        TableColumn aliasColumn = new TableColumn(dataTable, SWT.NONE);
        aliasColumn.setText("Alias");
        aliasColumn.setWidth(100);

        TableColumn joinColumn = new TableColumn(dataTable, SWT.NONE);
        joinColumn.setText("Joined on");
        joinColumn.setWidth(220);

        TableViewer tableViewer = new TableViewer(dataTable);
        TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, tableColumn);
        TableViewerColumn aliasViewerColumn = new TableViewerColumn(tableViewer, aliasColumn);
        TableViewerColumn joinViewerColumn = new TableViewerColumn(tableViewer, joinColumn);

        // The first column's provider shows a link icon with the table title or SQL; the alias and
        // join columns use their own providers.
        tableViewerColumn.setLabelProvider(new LinkColumnLabelProvider(UnusedDatasetPicker.this));
        aliasViewerColumn.setLabelProvider(new AliasLabelProvider(UnusedDatasetPicker.this));
        joinViewerColumn.setLabelProvider(new JoinLabelProvider(UnusedDatasetPicker.this));

        LayoutHelper.initialize(this);

        // Created before the listener below is registered, because that listener writes into it.
        selectedPanel = new DatasetFieldPanel(UnusedDatasetPicker.this, SWT.NONE, selected);

        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.addSelectionChangedListener(e -> {
            Object selection = tableViewer.getStructuredSelection().getFirstElement();
            if (selection instanceof DatasetEntry) {
                selectedPanel.setFieldName(((DatasetEntry) selection).getSource().getName());
                onSelection.accept((DatasetEntry) selection);
            }
        });

        // The items become the viewer's input as an array, one row per element.
        tableViewer.setInput(items.toArray());
        tableViewer.refresh();
        // Table.setSelection sends no selection event, so the viewer listener above does not run
        // and the block below repeats its work for row 0; with an empty list nothing is selected
        // and the callback is not called.
        dataTable.setSelection(0);

        Object selection = tableViewer.getStructuredSelection().getFirstElement();
        if (selection instanceof DatasetEntry) {
            selectedPanel.setFieldName(((DatasetEntry) selection).getSource().getName());
            onSelection.accept((DatasetEntry) selection);
        }
    }

    public DatasetFieldPanel getSelectedPanel() {
        return selectedPanel;
    }
}
