package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldController;

/**
 * Builds text form fields for {@link FieldController} fields of the object that the owner supplier
 * returns; fields of types other than String are shown read-only through their text form.
 */
public class WidgetFactory {

    public FormField createWidget(Composite parent, FieldController field, Supplier ownerSupplier) {
        boolean editable = field.getFieldType() == String.class;
        return new FormField(parent, field.getFieldName()) {
            private Text text;

            @Override
            protected void createControl(Composite composite) {
                text = new Text(composite, SWT.BORDER | SWT.SINGLE | (editable ? SWT.NONE : SWT.READ_ONLY));
            }

            @Override
            public void activate() {
                Object value = field.get(ownerSupplier.get());
                text.setText(value == null ? "" : value.toString());
            }

            @Override
            public void commitValue() {
                if (editable) {
                    field.set(ownerSupplier.get(), text.getText());
                }
            }
        };
    }
}
