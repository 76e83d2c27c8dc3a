package t3.utils.export;

import app.utils.ClipboardUtils;

/**
 * The system clipboard as the paste actions read it.
 */
public class ClipboardAccess {

    private static final ClipboardAccess INSTANCE = new ClipboardAccess();

    private ClipboardAccess() {
    }

    public static ClipboardAccess getInstance() {
        return INSTANCE;
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    public String getText() {
        return ClipboardUtils.getText();
    }
}
