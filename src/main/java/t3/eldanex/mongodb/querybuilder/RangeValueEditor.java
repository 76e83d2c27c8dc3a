package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Value editor of the range operators: a lower and an upper bound of the same field type, each
 * typed into its own text field.
 */
public class RangeValueEditor extends ValueEditor {
   private final Editable callbacks;
   private final DocumentNode lowerBound;
   private final DocumentNode upperBound;
   private final Label andLabel;
   private final Text lowerText;
   private final Text upperText;

   public static RangeValueEditor create(Composite parent, CriterionPanel owner, FieldType type, Object value,
         Editable callbacks) {
      return new RangeValueEditor(parent, owner, type, value, callbacks);
   }

   private RangeValueEditor(Composite parent, CriterionPanel owner, FieldType type, Object value, Editable callbacks) {
      super(parent, SWT.NONE);
      this.callbacks = callbacks;
      this.lowerBound = new DocumentNode("", type, value);
      this.upperBound = new DocumentNode("", type, value);
      this.setLayout(GridLayoutBuilder.create().numColumns(3).equalWidth(false).margins(0, 0).spacing(5, 0).build());
      this.lowerText = this.createText(this.lowerBound);
      this.andLabel = new Label(this, SWT.NONE);
      this.andLabel.setText("and");
      this.andLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
      this.upperText = this.createText(this.upperBound);
      this.resetEditor();
   }

   /**
    * The typed text is parsed into the bound's type on every change; the Enter key runs the query.
    */
   private Text createText(DocumentNode bound) {
      Text text = new Text(this, SWT.BORDER);
      text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      text.addModifyListener(event -> {
         bound.setValue(parse(bound.getFieldType(), text.getText()));
         this.callbacks.clearValue();
      });
      text.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
               RangeValueEditor.this.callbacks.beginEdit();
            }
         }
      });
      return text;
   }

   /**
    * Numbers are read as the bound's number type; text that does not parse stays a string.
    */
   private static Object parse(FieldType type, String text) {
      try {
         switch (type) {
            case NUMBER_INT:
               return Integer.valueOf(text.trim());
            case NUMBER_LONG:
               return Long.valueOf(text.trim());
            case NUMBER:
            case NUMBER_DECIMAL:
               return Double.valueOf(text.trim());
            default:
               return text;
         }
      } catch (NumberFormatException e) {
         return text;
      }
   }

   @Override
   DocumentNode getTypeValue() {
      return this.lowerBound;
   }

   public DocumentNode getUpperBound() {
      return this.upperBound;
   }

   /**
    * Shows the bounds' current values in the text fields.
    */
   @Override
   public void resetEditor() {
      this.lowerText.setText(this.lowerBound.getValue() == null ? "" : String.valueOf(this.lowerBound.getValue()));
      this.upperText.setText(this.upperBound.getValue() == null ? "" : String.valueOf(this.upperBound.getValue()));
   }

   @Override
   public void focusEditor() {
      if (!this.lowerText.isDisposed()) {
         this.lowerText.setFocus();
      }
   }

   @Override
   void applyParentBackground() {
      this.setBackground(this.getParent().getBackground());
      this.andLabel.setBackground(this.getBackground());
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.lowerText.setEnabled(enabled);
      this.upperText.setEnabled(enabled);
   }
}
