package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/**
 * Builds SWT GridLayouts fluently; the static factories start from SWT's default margins or from no margins.
 */
public class GridLayoutBuilder extends AbstractGridLayoutBuilder<GridLayoutBuilder>
{
    private GridLayoutBuilder(boolean noMargins)
    {
        super(noMargins);
    }

    /**
     * The JFace-like form that fillDefaults() and swtDefaults() start; its chains end in build().
     */
    public static final class Factory extends AbstractGridLayoutBuilder<Factory>
    {
        private Factory(boolean noMargins)
        {
            super(noMargins);
        }
    }

    public static Factory fillDefaults()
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

    public static Factory newLayout()
    {
        return new Factory(false);
    }

    public static GridLayoutBuilder create()
    {
        return new GridLayoutBuilder(false);
    }

    public static GridLayoutBuilder noMargins()
    {
        return new GridLayoutBuilder(true);
    }
}
