/*
 * Compiles text into a java.util.regex Pattern with default flags; invalid syntax is reported by
 * throwing NoteTreeView.
 */
package t3.veltavio;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class RegexConverter extends ValueConverter {
    @Override
    public Object convertString(String s) {
        try {
            return Pattern.compile(s);
        } catch (PatternSyntaxException e) {
            throw new NoteTreeView();
        }
    }
}
