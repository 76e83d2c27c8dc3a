package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.widgets.Shell;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.EditorDialog;

/**
 * Makes the dialog that a value editor opens to edit its value at length.
 */
@FunctionalInterface
public interface EditorFactory {
   EditorDialog createDialog(FieldType type, Shell shell);
}
