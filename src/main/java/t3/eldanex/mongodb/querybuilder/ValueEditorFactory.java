package t3.eldanex.mongodb.querybuilder;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.EditorDialog;

/**
 * Makes the typed value editor of a criterion, optionally with a dialog for editing the value at
 * length.
 */
public final class ValueEditorFactory {

   private ValueEditorFactory() {
   }

   public static ValueEditor create(Composite parent, CriterionPanel owner, FieldType type, Object value, Editable callbacks) {
      return new TypeChecker(parent, owner, type, value, callbacks);
   }

   /**
    * With a dialog factory, double-clicking the value opens the dialog it makes for the type, and
    * the value it gives replaces the editor's.
    */
   public static ValueEditor create(Composite parent, CriterionPanel owner, FieldType type, Object value, Editable callbacks,
         EditorFactory factory) {
      TypeChecker editor = new TypeChecker(parent, owner, type, value, callbacks);
      if (factory == null) {
         return editor;
      }
      for (Control child : editor.getChildren()) {
         if (child instanceof Text) {
            child.addListener(SWT.MouseDoubleClick, event -> {
               EditorDialog dialog = factory.createDialog(editor.fieldNode.getValueType(), editor.getShell());
               if (dialog == null) {
                  return;
               }
               dialog.setValue(editor.fieldNode.getValue());
               if (dialog.open() == Window.OK) {
                  editor.fieldNode.setValue(dialog.getValue());
                  editor.resetEditor();
                  callbacks.clearValue();
               }
            });
         }
      }
      return editor;
   }
}
