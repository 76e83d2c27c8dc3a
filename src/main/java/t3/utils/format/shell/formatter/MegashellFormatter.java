package t3.utils.format.shell.formatter;

import org.eclipse.swt.custom.StyledText;

import app.utils.uuid.AppSettings;
import t3.utils.editor.source.ScriptEditor;

/**
 * Formats the shell script of an IntelliShell editor: every line is re-indented by the depth of
 * the brackets open before it, outside strings and comments; the line breaks stay as written.
 */
public class MegashellFormatter {

    public void format(ScriptEditor editor) {
        StyledText text = editor.getViewer().getTextWidget();
        String original = editor.getText();
        String formatted = reindent(original, AppSettings.getInstance().getEditorTabWidth());
        if (formatted.equals(original)) return;
        int caretLine = text.getLineAtOffset(text.getCaretOffset());
        editor.replaceText(formatted, false);
        text.setCaretOffset(text.getOffsetAtLine(Math.min(caretLine, text.getLineCount() - 1)));
    }

    static String reindent(String script, int tabWidth) {
        String[] lines = script.split("\n", -1);
        StringBuilder out = new StringBuilder(script.length());
        int depth = 0;
        boolean inBlockComment = false;
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l].strip();
            if (inBlockComment) {
                out.append(lines[l].stripTrailing());
            } else {
                // A line starting with closing brackets is already outdented by them.
                int closing = 0;
                while (closing < line.length() && "}])".indexOf(line.charAt(closing)) >= 0) closing++;
                int indent = Math.max(0, depth - closing);
                if (!line.isEmpty()) out.append(" ".repeat(indent * tabWidth)).append(line);
            }

            char quote = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (inBlockComment) {
                    if (c == '*' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
                        inBlockComment = false;
                        i++;
                    }
                } else if (quote != 0) {
                    if (c == '\\') i++;
                    else if (c == quote) quote = 0;
                } else if (c == '"' || c == '\'' || c == '`') {
                    quote = c;
                } else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
                    break;
                } else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '*') {
                    inBlockComment = true;
                    i++;
                } else if ("{[(".indexOf(c) >= 0) {
                    depth++;
                } else if ("}])".indexOf(c) >= 0) {
                    depth = Math.max(0, depth - 1);
                }
            }

            if (l < lines.length - 1) out.append('\n');
        }
        return out.toString();
    }
}
