package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent settings for an SWT GridData, shared by GridDataBuilder and its factory form; each build gives a new GridData.
 */
public abstract class AbstractGridDataBuilder<B extends AbstractGridDataBuilder<B>>
{
    private int hAlign = SWT.BEGINNING;
    private int vAlign = SWT.CENTER;
    private boolean grabH;
    private boolean grabV;
    private int spanH = 1;
    private int spanV = 1;
    private int widthHint = SWT.DEFAULT;
    private int heightHint = SWT.DEFAULT;
    private int minWidth;
    private int minHeight;
    private int indentH;
    private int indentV;
    private boolean exclude;

    protected AbstractGridDataBuilder(boolean fill)
    {
        if (fill) {
            hAlign = SWT.FILL;
            vAlign = SWT.FILL;
        }
    }

    @SuppressWarnings("unchecked")
    private B self()
    {
        return (B) this;
    }

    public B align(int horizontal, int vertical)
    {
        hAlign = horizontal;
        vAlign = vertical;
        return self();
    }

    /** Fills the cell and takes the free space in each direction given as true, as SWT's FILL_BOTH does. */
    public B fill(boolean horizontal, boolean vertical)
    {
        if (horizontal) {
            hAlign = SWT.FILL;
            grabH = true;
        }
        if (vertical) {
            vAlign = SWT.FILL;
            grabV = true;
        }
        return self();
    }

    public B grab(boolean horizontal, boolean vertical)
    {
        grabH = horizontal;
        grabV = vertical;
        return self();
    }

    public B span(int horizontal, int vertical)
    {
        spanH = horizontal;
        spanV = vertical;
        return self();
    }

    /**
     * Size hints in pixels. Callers also give the alignments here, as hint(SWT.FILL, SWT.CENTER):
     * a pair of SWT alignments sets the alignment and leaves the size hints as they are.
     */
    public B hint(int width, int height)
    {
        if (isAlignment(width) && isAlignment(height)) {
            return align(width, height);
        }
        widthHint = width;
        heightHint = height;
        return self();
    }

    private static boolean isAlignment(int value)
    {
        return value == SWT.FILL || value == SWT.BEGINNING || value == SWT.CENTER || value == SWT.END
                || value == SWT.LEFT || value == SWT.RIGHT || value == SWT.TOP || value == SWT.BOTTOM;
    }

    public B hint(Point size)
    {
        return hint(size.x, size.y);
    }

    public B sizeHint(Point size)
    {
        return hint(size.x, size.y);
    }

    public B minSize(int width, int height)
    {
        minWidth = width;
        minHeight = height;
        return self();
    }

    public B indent(int horizontal, int vertical)
    {
        indentH = horizontal;
        indentV = vertical;
        return self();
    }

    public B exclude(boolean excluded)
    {
        exclude = excluded;
        return self();
    }

    public GridData build()
    {
        GridData data = new GridData(hAlign, vAlign, grabH, grabV, spanH, spanV);
        data.widthHint = widthHint;
        data.heightHint = heightHint;
        data.minimumWidth = minWidth;
        data.minimumHeight = minHeight;
        data.horizontalIndent = indentH;
        data.verticalIndent = indentV;
        data.exclude = exclude;
        return data;
    }
}
