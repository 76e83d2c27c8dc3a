/*
 * Builds a two-column form for configuring an array field: an optional name row with inline
 * validation, then a combo that chooses the array's content type. The name row exists only when an
 * ActionBar is supplied. Its text widget is the one owned by a FieldNameInput, so reads and writes
 * through this panel go straight to the validated input. Callers read the choices back through the
 * getters.
 */
package t3.eldanex.gui.fieldeditor;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.AuthModeCombo;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutHelper;

public class ArrayFieldPanel extends Composite {
    private final AuthModeCombo arrayContent;
    private FieldNameInput fieldEditor = null;
    private Text fieldText;

    public ArrayFieldPanel(Composite parent, int style, ActionBar source) {
        super(parent, style);
        setLayout(GridLayoutBuilder.create().build());
        setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .align(GridData.FILL, GridData.FILL)
                .build());

        Composite body = new Composite(this, SWT.NONE);
        body.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        body.setLayout(GridLayoutBuilder.create().numColumns(2).build());

        // Without a source there is no name editor, so fieldEditor and fieldText stay null;
        // getFieldName then returns null and getFieldEditor returns null.
        if (source != null) {
            addLabel(body, "Array field name:");

            Composite parentForName = new Composite(body, SWT.NONE);
            parentForName.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            parentForName.setLayout(GridLayoutBuilder.create().build());

            LayoutHelper.addSeparator(body);

            // This ConnectionState composite is handed to FieldNameInput, which puts its error
            // message label inside it, next to the name box.
            Composite parentForState = new ConnectionState(body, SWT.NONE);
            parentForState.setLayoutData(GridDataBuilder.create().build());
            parentForState.setLayout(GridLayoutBuilder.create().build());

            fieldEditor = FieldNameInput.create(
                    parentForName, (ConnectionState) parentForState,
                    source);

            fieldText = fieldEditor.getText();
        }

        addLabel(body, "Array content:");
        // Offers every ArrayContent constant, preselects OBJECT_WITH_AUTO_FIELDS, and shows each
        // constant by its description text.
        arrayContent = AuthModeCombo.create(body, ArrayContent.class, ArrayContent.OBJECT_WITH_AUTO_FIELDS,
                (Function<ArrayContent, String>) ArrayContent::getDescription);
    }

    public ArrayContent getSelectedValue() {
        return arrayContent.getSelected();
    }

    public String getFieldName() {
        if (fieldText == null) {
            return null;
        }
        return fieldText.getText();
    }

    public void setFieldName(String str) {
        fieldText.setText(str);
    }

    public FieldNameInput getFieldEditor() {
        return fieldEditor;
    }

    /**
     * Labels grab horizontal space and sit left-aligned, vertically centred against the widget in
     * the next column.
     */
    private void addLabel(Composite parent, String labelText) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        label.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());
    }
}
