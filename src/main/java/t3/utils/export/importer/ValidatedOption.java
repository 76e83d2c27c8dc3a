package t3.utils.export.importer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.OptionValue;

/**
 * A restore option with a value typed in a text field beside its check box; the validator's
 * message (empty when valid) is shown on the field.
 */
class ValidatedOption extends ImportOption {
  private final List<ModifyListener> modifyListeners = new ArrayList<>();
  private Function<String, String> validator = value -> "";
  private String value = "";
  private Text text;

  ValidatedOption(final AbstractRestoreTab tab, final String flag, final String text, final String tip, final boolean selected) {
    super(tab, flag, text, tip, selected);
  }

  public void setValidator(final Function<String, String> validator) {
    this.validator = validator;
  }

  public void addModifyListener(final ModifyListener listener) {
    modifyListeners.add(listener);
    if (text != null && !text.isDisposed()) {
      text.addModifyListener(listener);
    }
  }

  /** The validator's message for the current value; empty when it is valid. */
  public String getValidationMessage() {
    final String message = validator.apply(value);
    return message == null ? "" : message;
  }

  @Override
  public void createControl(final Composite parent, final boolean showTip) {
    super.createControl(parent, showTip);
    text = new Text(parent, SWT.BORDER);
    text.setText(value);
    final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    data.horizontalIndent = 20;
    text.setLayoutData(data);
    text.addModifyListener(event -> {
      value = text.getText();
      text.setToolTipText(getValidationMessage().isEmpty() ? null : getValidationMessage());
    });
    modifyListeners.forEach(text::addModifyListener);
  }

  @Override
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    if (text != null && !text.isDisposed()) {
      text.setEnabled(enabled);
    }
  }

  @Override
  public OptionValue toOptionValue() {
    return new OptionValue(flag, value.trim());
  }
}
