package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.components.ComponentWidget;
import t3.utils.state.ArgumentMap;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Value editor of a text index search criterion: the search text with its case sensitive and
 * regex options. Its stored model is a {@link TextSearchContainer}.
 */
public class TextSearchWidget extends ValueEditor implements ComponentWidget {
   private final Editable callbacks;
   private final DocumentNode searchNode;
   private final Text searchText;
   private final Button caseSensitiveButton;
   private final Button regexButton;

   public static TextSearchWidget create(Composite parent, CriterionPanel owner, Object value, Editable callbacks) {
      return new TextSearchWidget(parent, value, callbacks);
   }

   /** Restores the widget with the text stored in the model; "parent" and "callbacks" come in the arguments. */
   public TextSearchWidget(TextSearchContainer model, ArgumentMap args) {
      this((Composite) args.get("parent"), model.getText(), (Editable) args.get("callbacks"));
   }

   private TextSearchWidget(Composite parent, Object value, Editable callbacks) {
      super(parent, SWT.NONE);
      this.callbacks = callbacks;
      this.searchNode = new DocumentNode("", FieldType.STRING, value == null ? "" : String.valueOf(value));
      this.setLayout(GridLayoutBuilder.create().numColumns(1).margins(0, 0).spacing(0, 3).build());
      this.searchText = new Text(this, SWT.BORDER);
      this.searchText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.searchText.setMessage("Text to search for");
      this.searchText.addModifyListener(event -> {
         this.searchNode.setValue(this.searchText.getText());
         this.callbacks.clearValue();
      });
      this.searchText.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
               TextSearchWidget.this.callbacks.beginEdit();
            }
         }
      });
      this.caseSensitiveButton = new Button(this, SWT.CHECK);
      this.caseSensitiveButton.setText("Case sensitive");
      this.caseSensitiveButton.addSelectionListener(new RefreshButtonListener(this, callbacks));
      this.regexButton = new Button(this, SWT.CHECK);
      this.regexButton.setText("Regex");
      this.regexButton.addSelectionListener(new RefreshSelectionListener(this, callbacks));
      this.resetEditor();
   }

   public String getSearchText() {
      return this.searchText.getText();
   }

   public void setSearchText(String text) {
      this.searchNode.setValue(text == null ? "" : text);
      this.resetEditor();
   }

   public boolean isCaseSensitive() {
      return this.caseSensitiveButton.getSelection();
   }

   public void setCaseSensitive(boolean caseSensitive) {
      this.caseSensitiveButton.setSelection(caseSensitive);
   }

   public boolean isRegex() {
      return this.regexButton.getSelection();
   }

   public void setRegex(boolean regex) {
      this.regexButton.setSelection(regex);
   }

   @Override
   DocumentNode getTypeValue() {
      return this.searchNode;
   }

   @Override
   public void resetEditor() {
      String text = this.searchNode.getValue() == null ? "" : String.valueOf(this.searchNode.getValue());
      if (!text.equals(this.searchText.getText())) {
         this.searchText.setText(text);
      }
   }

   @Override
   public void focusEditor() {
      if (!this.searchText.isDisposed()) {
         this.searchText.setFocus();
      }
   }

   @Override
   void applyParentBackground() {
      this.setBackground(this.getParent().getBackground());
      this.caseSensitiveButton.setBackground(this.getBackground());
      this.regexButton.setBackground(this.getBackground());
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.searchText.setEnabled(enabled);
      this.caseSensitiveButton.setEnabled(enabled);
      this.regexButton.setEnabled(enabled);
   }
}
