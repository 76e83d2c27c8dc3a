package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.state.ArgumentMap;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Value editor of the $type operators: a drop-down of the BSON types, whose choice is the field
 * type of the editor's value node. Its choice is saved in an {@link InputState}.
 */
public class ValueTypeEditor extends ValueEditor {
   private static final String TYPE_KEY = "type";

   private final Editable callbacks;
   private final DocumentNode typeNode;
   private final Combo typeCombo;

   public static ValueTypeEditor create(Composite parent, FieldType type, Editable callbacks) {
      return new ValueTypeEditor(parent, type, callbacks);
   }

   /** Restores the editor with the type saved in the state; "parent" and "callbacks" come in the arguments. */
   public ValueTypeEditor(InputState state, ArgumentMap args) {
      this((Composite) args.get("parent"), FieldType.fromString((String) state.get(TYPE_KEY)), (Editable) args.get("callbacks"));
   }

   private ValueTypeEditor(Composite parent, FieldType type, Editable callbacks) {
      super(parent, SWT.NONE);
      this.callbacks = callbacks;
      this.typeNode = new DocumentNode("", type == null || type == FieldType.UNKNOWN ? FieldType.STRING : type);
      this.setLayout(GridLayoutBuilder.create().numColumns(1).margins(0, 0).build());
      this.typeCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
      this.typeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      for (FieldType fieldType : FieldType.values()) {
         // One entry per BSON type: aliases that share a type number are left out.
         if (fieldType != FieldType.UNKNOWN && FieldType.fromMongoTypeId(fieldType.getMongoTypeId()) == fieldType) {
            this.typeCombo.add(fieldType.getDescription());
         }
      }
      this.typeCombo.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            typeNode.setType(FieldType.fromString(typeCombo.getText()));
            ValueTypeEditor.this.callbacks.clearValue();
         }
      });
      this.resetEditor();
   }

   @Override
   DocumentNode getTypeValue() {
      return this.typeNode;
   }

   @Override
   public void resetEditor() {
      this.typeCombo.setText(this.typeNode.getFieldType().getDescription());
   }

   @Override
   public t3.utils.state.DocumentNode getSavedState() {
      InputState state = new InputState();
      state.put(TYPE_KEY, this.typeNode.getFieldType().getDescription());
      return state;
   }

   @Override
   public void focusEditor() {
      if (!this.typeCombo.isDisposed()) {
         this.typeCombo.setFocus();
      }
   }

   @Override
   void applyParentBackground() {
      this.setBackground(this.getParent().getBackground());
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.typeCombo.setEnabled(enabled);
   }
}
