package t3.utils.export;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * The clipboard text that an import from the clipboard reads, taken once so that the import sees
 * what was there when it started.
 */
public class ClipboardReader {

    private final String text;

    private ClipboardReader(String text) {
        this.text = text;
    }

    public static ClipboardReader from(Display display) {
        Clipboard clipboard = new Clipboard(display);
        try {
            return new ClipboardReader((String) clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * Null when the clipboard held no text.
     */
    public String getText() {
        return text;
    }
}
