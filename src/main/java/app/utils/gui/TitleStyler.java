package app.utils.gui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a tooltip's title in the bold variant of the system font.
 */
class TitleStyler extends Styler {
    private static Font boldFont;
    final Tooltip owner;

    TitleStyler(Tooltip owner) {
        this.owner = owner;
    }

    @Override
    public void applyStyles(TextStyle textStyle) {
        textStyle.font = boldFont(Display.getCurrent());
    }

    /** The bold system font, made once and kept for the life of the display. */
    static synchronized Font boldFont(Display display) {
        if (boldFont == null || boldFont.isDisposed()) {
            FontData[] data = display.getSystemFont().getFontData();
            for (FontData fd : data) {
                fd.setStyle(SWT.BOLD);
            }
            boldFont = new Font(display, data);
        }
        return boldFont;
    }
}
