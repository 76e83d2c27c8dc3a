package t3.eldanex.mongodb.querybuilder;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Value editor of a criterion: the value typed as text, read as the type chosen in its type menu,
 * which can also show or hide the type labels of all editors.
 */
public class TypeChecker extends ValueEditor {
   /** The value types a criterion can be edited in; other fields are edited as strings. */
   public static final Set<FieldType> ALLOWED_TYPES = EnumSet.of(FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT,
         FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID,
         FieldType.REGEX);

   final DocumentNode fieldNode;
   final Button typeSelector;
   private final Editable callbacks;
   private final Text valueText;
   private final Label typeLabel;

   public TypeChecker(Composite parent, DraggablePanel owner, FieldType type, Object value, Editable callbacks) {
      super(parent, SWT.NONE);
      this.callbacks = callbacks;
      this.fieldNode = new DocumentNode("", isSupportedType(type) ? type : FieldType.STRING, value);
      this.setLayout(GridLayoutBuilder.create().numColumns(3).equalWidth(false).margins(0, 0).spacing(3, 0).build());
      this.valueText = new Text(this, SWT.BORDER);
      this.valueText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.valueText.addModifyListener(event -> {
         this.fieldNode.setValue(parse(this.fieldNode.getValueType(), this.valueText.getText()));
         this.callbacks.clearValue();
      });
      this.valueText.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
               TypeChecker.this.callbacks.beginEdit();
            }
         }
      });
      this.typeLabel = new Label(this, SWT.NONE);
      this.typeLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
      this.typeSelector = new Button(this, SWT.ARROW | SWT.DOWN);
      this.typeSelector.setToolTipText("Value type");
      this.typeSelector.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
      Menu menu = new Menu(this.typeSelector);
      for (FieldType allowed : ALLOWED_TYPES) {
         MenuItem item = new MenuItem(menu, SWT.RADIO);
         item.setText(allowed.getDescription());
         item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
               if (item.getSelection()) {
                  setValueType(allowed);
               }
            }
         });
      }
      new MenuItem(menu, SWT.SEPARATOR);
      MenuItem typeItem = new MenuItem(menu, SWT.PUSH);
      typeItem.addSelectionListener(new ResetSelectionListener(this, owner));
      menu.addMenuListener(new TypeLabelMenuListener(this, menu, typeItem));
      this.typeSelector.addSelectionListener(new MenuOpenListener(this, menu));
      this.resetEditor();
   }

   public static boolean isSupportedType(FieldType type) {
      return ALLOWED_TYPES.contains(type);
   }

   /** Reads the typed text again as the given type. */
   private void setValueType(FieldType type) {
      this.fieldNode.setType(type);
      this.fieldNode.setValue(parse(type, this.valueText.getText()));
      this.resetEditor();
      this.callbacks.clearValue();
   }

   /**
    * Numbers and booleans are read as their type; text that does not parse stays a string.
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
            case BOOLEAN:
               return "true".equalsIgnoreCase(text.trim()) ? Boolean.TRUE
                     : "false".equalsIgnoreCase(text.trim()) ? Boolean.FALSE : text;
            default:
               return text;
         }
      } catch (NumberFormatException e) {
         return text;
      }
   }

   @Override
   DocumentNode getTypeValue() {
      return this.fieldNode;
   }

   /**
    * Shows the node's value and, while type labels are on, its type.
    */
   @Override
   public void resetEditor() {
      String text = this.fieldNode.getValue() == null ? "" : String.valueOf(this.fieldNode.getValue());
      if (!text.equals(this.valueText.getText())) {
         this.valueText.setText(text);
      }
      boolean showLabel = QueryBuilder.isShowTypeLabel();
      this.typeLabel.setText(showLabel ? this.fieldNode.getValueType().getDescription() : "");
      ((org.eclipse.swt.layout.GridData) this.typeLabel.getLayoutData()).exclude = !showLabel;
      this.typeLabel.setVisible(showLabel);
      this.layout(true);
   }

   @Override
   public void focusEditor() {
      if (!this.valueText.isDisposed()) {
         this.valueText.setFocus();
      }
   }

   @Override
   void applyParentBackground() {
      this.setBackground(this.getParent().getBackground());
      this.typeLabel.setBackground(this.getBackground());
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.valueText.setEnabled(enabled);
   }
}
