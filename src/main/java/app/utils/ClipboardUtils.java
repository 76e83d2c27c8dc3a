/*
 * Wraps SWT clipboard access. Every read or write opens a fresh Clipboard on the display from
 * WidgetUtils and disposes it in a finally block, so no clipboard handle outlives a single call.
 */
package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.WidgetUtils;

public class ClipboardUtils {

    /**
     * Never throws: any failure, including a null text, is logged and the clipboard is left as it
     * was.
     */
    public static void copyText(String text) {
        try {
            copyNonEmptyText(text);
        } catch (Exception e) {
            Logger.error(e, "Failed to copy text to clipboard");
        }
    }

    /**
     * Empty text is skipped, which leaves the previous clipboard contents in place; null text
     * throws NullPointerException.
     */
    public static void copyNonEmptyText(String text) {
        if (!text.isEmpty()) {
            setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        }
    }

    /**
     * contents and transfers are paired by index, as SWT's setContents expects; as with any SWT
     * Clipboard, this must run on the display's UI thread.
     */
    public static void setContents(Object[] contents, Transfer[] transfers) {
        Clipboard clipboard = null;
        try {
            clipboard = new Clipboard(WidgetUtils.getDisplay());
            clipboard.setContents(contents, transfers);
        } finally {
            if (clipboard != null && !clipboard.isDisposed()) {
                clipboard.dispose();
            }
        }
    }

    /**
     * Returns null when the clipboard holds no text.
     */
    public static String getText() {
        return (String) readContents(TextTransfer.getInstance());
    }

    public static Object getTextObject() {
        return readContents(TextTransfer.getInstance());
    }

    public static Object readContents(Transfer transfer) {
        Clipboard clipboard = null;
        try {
            clipboard = new Clipboard(WidgetUtils.getDisplay());
            return clipboard.getContents(transfer);
        } finally {
            if (clipboard != null && !clipboard.isDisposed()) {
                clipboard.dispose();
            }
        }
    }
}
