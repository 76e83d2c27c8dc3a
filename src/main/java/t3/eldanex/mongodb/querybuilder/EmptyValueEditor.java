package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentNode;

/**
 * Value editor of the operators that take no value (exists, is null, ...): it shows nothing and
 * holds no value node.
 */
public class EmptyValueEditor extends ValueEditor {

   public static EmptyValueEditor create(Composite parent) {
      return new EmptyValueEditor(parent);
   }

   private EmptyValueEditor(Composite parent) {
      super(parent, SWT.NONE);
   }

   /**
    * There is no value; callers treat a null node as "no value".
    */
   @Override
   DocumentNode getTypeValue() {
      return null;
   }

   @Override
   void applyParentBackground() {
      this.setBackground(this.getParent().getBackground());
   }
}
