package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.sqlexport.mongomappings.MappingOptions;

/**
 * Asks how to create a new mapping: from the current source or from documents sampled from the
 * collection (only with a connection), with which layout options and which text column size.
 */
class NewMappingDialog extends BaseDialog {

    private final boolean connected;
    private Button fromCollectionButton;
    private Spinner rowCountSpinner;
    private Spinner columnSizeSpinner;
    private Button includeOptionsButton;
    private Button flattenButton;
    private Button arraysButton;

    private boolean fromCollection;
    private int rowCount = 1000;
    private int columnSize = 255;
    private boolean includeOptions;
    private MappingOptions optionSet;

    NewMappingDialog(Shell parent, boolean connected) {
        super(parent, false);
        this.connected = connected;
        setDialogTitle("New mapping");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite c = new Composite(area, SWT.NONE);
        c.setLayout(new GridLayout(2, false));
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        fromCollectionButton = new Button(c, SWT.CHECK);
        fromCollectionButton.setText("Build the mapping from documents of the collection");
        fromCollectionButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        fromCollectionButton.setEnabled(connected);
        fromCollectionButton.setSelection(connected);

        new Label(c, SWT.NONE).setText("Documents to scan:");
        rowCountSpinner = new Spinner(c, SWT.BORDER);
        rowCountSpinner.setValues(rowCount, 1, Integer.MAX_VALUE, 0, 100, 1000);
        rowCountSpinner.setEnabled(connected);
        fromCollectionButton.addListener(SWT.Selection, e -> rowCountSpinner.setEnabled(fromCollectionButton.getSelection()));

        new Label(c, SWT.NONE).setText("Text column size:");
        columnSizeSpinner = new Spinner(c, SWT.BORDER);
        columnSizeSpinner.setValues(columnSize, 1, 65535, 0, 1, 100);

        includeOptionsButton = new Button(c, SWT.CHECK);
        includeOptionsButton.setText("Set the layout of nested data");
        includeOptionsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        flattenButton = new Button(c, SWT.CHECK);
        flattenButton.setText("Embedded documents as columns of the parent table");
        flattenButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        arraysButton = new Button(c, SWT.CHECK);
        arraysButton.setText("Arrays as tables of their own");
        arraysButton.setSelection(true);
        arraysButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        flattenButton.setEnabled(false);
        arraysButton.setEnabled(false);
        includeOptionsButton.addListener(SWT.Selection, e -> {
            flattenButton.setEnabled(includeOptionsButton.getSelection());
            arraysButton.setEnabled(includeOptionsButton.getSelection());
        });
        return area;
    }

    @Override
    protected void okPressed() {
        fromCollection = fromCollectionButton.getSelection();
        rowCount = rowCountSpinner.getSelection();
        columnSize = columnSizeSpinner.getSelection();
        includeOptions = includeOptionsButton.getSelection();
        optionSet = new MappingOptions(flattenButton.getSelection(), arraysButton.getSelection());
        super.okPressed();
    }

    public boolean isFromCollection() {
        return fromCollection;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public boolean isIncludeOptions() {
        return includeOptions;
    }

    public MappingOptions getOptionSet() {
        return optionSet;
    }
}
