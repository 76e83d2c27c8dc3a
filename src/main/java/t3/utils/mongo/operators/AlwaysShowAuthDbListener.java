package t3.utils.mongo.operators;

import org.eclipse.jface.viewers.StyledString;

/**
 * One IntelliShell completion proposal: the name and kind shown in the list, its detail and help
 * text, the content inserted, and where the caret goes after insertion.
 */
public class AlwaysShowAuthDbListener {
    public final String name;
    public final String type;
    public final String detail;
    public final String description;
    public final String content;
    public final StyledString label;
    /** Where the replaced text starts, from the start of the typed prefix: 0, or less to take in the receiver before it. */
    public final int cursorOffset;
    /** Where the caret goes, from the end of content: 0 after it, -1 before a call's closing parenthesis. */
    public final int cursorPosition;

    public AlwaysShowAuthDbListener(String name, String type, String detail, String description, String content,
            StyledString label, int cursorOffset, int cursorPosition) {
        this.name = name;
        this.type = type;
        this.detail = detail;
        this.description = description;
        this.content = content;
        this.label = label;
        this.cursorOffset = cursorOffset;
        this.cursorPosition = cursorPosition;
    }

    @Override
    public String toString() {
        return name;
    }
}
