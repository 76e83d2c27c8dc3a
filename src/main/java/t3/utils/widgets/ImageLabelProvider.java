package t3.utils.widgets;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

/**
 * Base for styled cell label providers: an image and styled text per element, in the viewer's default colours unless a
 * subclass gives others.
 */
public class ImageLabelProvider extends LabelProvider implements IStyledLabelProvider, IColorProvider
{
    @Override
    public StyledString getStyledText(Object element)
    {
        return new StyledString(getText(element));
    }

    /** Null keeps the viewer's own colour. */
    @Override
    public Color getForeground(Object element)
    {
        return null;
    }

    @Override
    public Color getBackground(Object element)
    {
        return null;
    }
}
