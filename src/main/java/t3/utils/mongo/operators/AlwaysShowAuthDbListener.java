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
    /** The offset within content at which the caret is placed; -1 for its end. */
    public final int cursorOffset;
    /** The position of the caret within the proposal's arguments; -1 for none. */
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
