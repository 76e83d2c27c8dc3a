package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only styled label that, unless it wraps, cuts its text with an ellipsis when it is too narrow and shows the
 * whole text as its tool tip.
 */
public class ElidingLabel extends StyledText
{
    private static final String ELLIPSIS = "\u2026";

    private StyledString content = new StyledString();

    /** Set while the text is being replaced, which can resize the label by showing or hiding a scroll bar. */
    private boolean showing;

    public ElidingLabel(Composite parent, int style)
    {
        super(parent, style | SWT.READ_ONLY);
        addListener(SWT.Resize, e -> { if (!showing) showContent(); });
    }

    public void setStyledText(StyledString text)
    {
        content = text == null ? new StyledString() : text;
        showContent();
    }

    @Override
    public void setText(String text)
    {
        setStyledText(new StyledString(text == null ? "" : text));
    }

    /** The whole text, also while only part of it is shown (StyledText may ask before the content is set). */
    @Override
    public String getText()
    {
        return content == null ? super.getText() : content.getString();
    }

    /** The size of the whole text, so that a layout or pack gives the label the room to show all of it. */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        Point size = super.computeSize(wHint, hHint, changed);
        String shownText = super.getText();
        if (content != null && !shownText.equals(content.getString())) {
            GC gc = new GC(this);
            try {
                gc.setFont(getFont());
                Point full = gc.textExtent(content.getString());
                Point shown = gc.textExtent(shownText);
                int moreLines = content.getString().split("\n", -1).length - shownText.split("\n", -1).length;
                size.x += wHint == SWT.DEFAULT ? full.x - shown.x : 0;
                size.y += hHint == SWT.DEFAULT ? full.y - shown.y + moreLines * getLineSpacing() : 0;
            }
            finally {
                gc.dispose();
            }
        }
        return size;
    }

    private void showContent()
    {
        String full = content.getString();
        String shown = full;
        int width = getClientArea().width;
        if ((getStyle() & SWT.WRAP) == 0 && width > 0 && !full.isEmpty()) {
            GC gc = new GC(this);
            try {
                gc.setFont(getFont());
                while (shown.length() > 0 && gc.textExtent(shown.length() < full.length() ? shown + ELLIPSIS : shown).x > width) {
                    shown = shown.substring(0, shown.length() - 1);
                }
            }
            finally {
                gc.dispose();
            }
        }
        boolean elided = shown.length() < full.length();
        showing = true;
        super.setText(elided ? shown + ELLIPSIS : full);
        showing = false;
        setToolTipText(elided ? full : null);
        for (var range : content.getStyleRanges()) {
            int end = Math.min(range.start + range.length, shown.length());
            if (range.start < end) {
                var part = (org.eclipse.swt.custom.StyleRange) range.clone();
                part.length = end - range.start;
                setStyleRange(part);
            }
        }
    }
}
