package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;

import app.utils.uuid.AppSettings;
import t3.utils.editor.source.TextEscaper;

/**
 * Keeps the full text of a StyledText widget and notifies added modify listeners of its changes.
 */
public class FormattedText {

  private final StyledText textWidget;
  private String fullText;
  private boolean formatted;
  private final TextEscaper formatter = new TextEscaper(
      AppSettings.getInstance().getEditorTabWidth());
  private final List listeners = new ArrayList();

  public FormattedText(StyledText textWidget) {
    this.textWidget = textWidget;
    this.fullText = textWidget.getText();
    // Also fires for setText below, because SWT sends the modify event synchronously from setText.
    textWidget.addModifyListener(event -> {
      // reset full text to keep changes.
      this.fullText = textWidget.getText();
      // Any edit invalidates the cached formatText result.
      this.formatted = false;
      for (ModifyListener listener:
      (List<ModifyListener>) listeners) {
        listener.modifyText(event);
      }
    });
  }

  public void setText(String text) {
    String escapedText = formatter.escape(text, true);
    // No change means no widget update, no listener calls and an unchanged fullText.
    if (textWidget.getText().equals(escapedText)) {
      return;
    }
    textWidget.setText(escapedText);
    // Must follow textWidget.setText. The modify listener has just set fullText to the escaped
    // text, and this restores the unescaped original.
    this.fullText = text;
    this.formatted = false;
  }

  /**
   * Returns the text converted by the given function; computed once until the text changes.
   */
  public String formatText(Function<String, String> toText) {
    // Its unescaped result replaces fullText and is reused until the next edit or setText.
    if (!formatted) {
      fullText = formatter.unescape(
          toText.apply(fullText)
      );
      formatted = true;
    }
    return fullText;
  }

  public void addModifyListener(ModifyListener listener) {
    listeners.add(listener);
  }
}
