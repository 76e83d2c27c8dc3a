package app.utils.gui;

import org.eclipse.swt.custom.StyledText;

/**
 * The styled text widget that a text operation works on.
 */
public final class TextContext {
    private final StyledText styledText;

    private TextContext(StyledText styledText) {
        this.styledText = styledText;
    }

    public static TextContext of(StyledText styledText) {
        return new TextContext(styledText);
    }

    public StyledText getStyledText() {
        return styledText;
    }
}
