package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Builds SWT GridData fluently; the static factories start from SWT's defaults or from filling the cell.
 */
public class GridDataBuilder extends AbstractGridDataBuilder<GridDataBuilder>
{
    private GridDataBuilder(boolean fill)
    {
        super(fill);
    }

    /**
     * The JFace-like form that fillDefaults() and swtDefaults() start; its chains end in build().
     */
    public static final class Factory extends AbstractGridDataBuilder<Factory>
    {
        private Factory(boolean fill)
        {
            super(fill);
        }
    }

    public static Factory fillDefaults()
    {
        return new Factory(true);
    }

    public static Factory fillBoth()
    {
        return new Factory(true);
    }

    public static Factory swtDefaults()
    {
        return new Factory(false);
    }

    public static Factory defaults()
    {
        return new Factory(false);
    }

    /** Fills the cell in both directions: the callers' grab(true, true) fills the area it takes. */
    public static GridDataBuilder create()
    {
        return new GridDataBuilder(true);
    }

    public static GridDataBuilder createCentered()
    {
        return create().align(SWT.CENTER, SWT.CENTER);
    }

    public static GridDataBuilder fill()
    {
        return new GridDataBuilder(true);
    }
}
