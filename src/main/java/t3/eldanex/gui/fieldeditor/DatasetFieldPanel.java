package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The field name input under the unused dataset list: the name of the field that the picked
 * dataset is added under.
 */
public class DatasetFieldPanel extends Composite {

    private final FieldNameInput fieldEditor;

    public DatasetFieldPanel(Composite parent, int style, ActionBar source) {
        super(parent, style);
        setLayout(GridLayoutBuilder.create().numColumns(2).build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label label = new Label(this, SWT.NONE);
        label.setText("Field name:");
        label.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        fieldEditor = FieldNameInput.create(this, source);
    }

    public void setFieldName(String name) {
        fieldEditor.setText(name);
    }

    public FieldNameInput getFieldEditor() {
        return fieldEditor;
    }
}
