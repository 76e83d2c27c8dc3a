package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent settings for an SWT GridLayout, shared by GridLayoutBuilder and its factory form; a negative value keeps the
 * current setting, and each build gives a new GridLayout.
 */
public abstract class AbstractGridLayoutBuilder<B extends AbstractGridLayoutBuilder<B>>
{
    private final GridLayout layout = new GridLayout();

    protected AbstractGridLayoutBuilder(boolean noMargins)
    {
        if (noMargins) {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }
    }

    @SuppressWarnings("unchecked")
    private B self()
    {
        return (B) this;
    }

    public B numColumns(int columns)
    {
        layout.numColumns = columns;
        return self();
    }

    /** GridLayout has no row count: a layout of rows is one control per row, in a single column. */
    public B numRows(int rows)
    {
        return numColumns(1);
    }

    public B equalWidth(boolean equal)
    {
        layout.makeColumnsEqualWidth = equal;
        return self();
    }

    public B margins(int width, int height)
    {
        if (width >= 0) {
            layout.marginWidth = width;
        }
        if (height >= 0) {
            layout.marginHeight = height;
        }
        return self();
    }

    public B marginWidth(int width)
    {
        return margins(width, -1);
    }

    /** Extra margins beyond marginWidth/marginHeight, in the order left, right, top, bottom. */
    public B extendedMargins(int left, int right, int top, int bottom)
    {
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return self();
    }

    public B spacing(int horizontal, int vertical)
    {
        if (horizontal >= 0) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical >= 0) {
            layout.verticalSpacing = vertical;
        }
        return self();
    }

    public B verticalSpacing(int vertical)
    {
        return spacing(-1, vertical);
    }

    public GridLayout build()
    {
        GridLayout copy = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
        copy.marginWidth = layout.marginWidth;
        copy.marginHeight = layout.marginHeight;
        copy.marginLeft = layout.marginLeft;
        copy.marginRight = layout.marginRight;
        copy.marginTop = layout.marginTop;
        copy.marginBottom = layout.marginBottom;
        copy.horizontalSpacing = layout.horizontalSpacing;
        copy.verticalSpacing = layout.verticalSpacing;
        return copy;
    }
}
