/*
 * Moves a StyledText caret to the point where the secondary mouse button was pressed, unless the
 * text is locked or that point is a link.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import app.utils.gui.TextContext;

class RightClickCaretListener extends MouseAdapter
{
    final StyledText text;

    RightClickCaretListener(StyledText text)
    {
        this.text = text;
    }

    public void mouseDown(MouseEvent e)
    {
        try
        {
            // Button 3 is the secondary button; other buttons keep SWT's default caret handling.
            if (e.button != 3)
                return;

            if (WidgetUtils.isLocked(text))
                return;

            int offset = -1;

            try
            {
                // Throws when the point lies outside every character, for example past the end of
                // a short line; the offset then stays -1.
                offset = text.getOffsetAtPoint(new Point(e.x, e.y));
            }
            catch (IllegalArgumentException e2) {/*ignore; the offset will be computed*/}

            TextContext context = TextContext.of(text);

            // Falls back to StyleUtils.offsetOfLine for the line under the pointer's y.
            if (offset == -1)
                offset = StyleUtils.offsetOfLine(context, text.getLineIndex(e.y));

            if (StyleUtils.isLinkAt(context, offset))
                return;

            text.setCaretOffset(offset);
        }
        catch (Exception ex)
        {
            Logger.error(ex);
        }
    }
}
