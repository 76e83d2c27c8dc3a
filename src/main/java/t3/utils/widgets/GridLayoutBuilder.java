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
     * The JFace-like form whose chains end in create().
     */
    public static final class Factory extends AbstractGridLayoutBuilder<Factory>
    {
        private Factory(boolean noMargins)
        {
            super(noMargins);
        }

        public GridLayout create()
        {
            return build();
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

    public static GridLayoutBuilder builder()
    {
        return create();
    }

    public static GridLayoutBuilder createWithColumns()
    {
        return create();
    }

    public static GridLayoutBuilder builderWide()
    {
        return create();
    }

    public static GridLayoutBuilder createBasic()
    {
        return create();
    }

    public static GridLayoutBuilder createColumns()
    {
        return create();
    }

    public static GridLayoutBuilder createDefault()
    {
        return create();
    }

    public static GridLayoutBuilder createDialog()
    {
        return create();
    }

    public static GridLayoutBuilder createStandard()
    {
        return create();
    }

    public static GridLayoutBuilder createUneven()
    {
        return create();
    }

    public static GridLayoutBuilder forColumns()
    {
        return create();
    }

    public static GridLayoutBuilder forComposite()
    {
        return create();
    }

    public static GridLayoutBuilder from()
    {
        return create();
    }

    public static GridLayoutBuilder grid()
    {
        return create();
    }

    public static GridLayoutBuilder newBuilder()
    {
        return create();
    }

    public static GridLayoutBuilder newDialogBuilder()
    {
        return create();
    }

    public static GridLayoutBuilder newPanelBuilder()
    {
        return create();
    }

    public static GridLayoutBuilder newRowBuilder()
    {
        return create();
    }

    public static GridLayoutBuilder paddedBuilder()
    {
        return create();
    }

    public static GridLayoutBuilder singleColumnBuilder()
    {
        return create();
    }

    public static GridLayoutBuilder standard()
    {
        return create();
    }

    public static GridLayoutBuilder defaultLayout()
    {
        return create();
    }

    public static GridLayoutBuilder noMargins()
    {
        return new GridLayoutBuilder(true);
    }

    public static GridLayoutBuilder compact()
    {
        return noMargins();
    }

    public static GridLayoutBuilder compactBuilder()
    {
        return noMargins();
    }

    public static GridLayoutBuilder builderCompact()
    {
        return noMargins();
    }

    public static GridLayoutBuilder createCompact()
    {
        return noMargins();
    }

    public static GridLayoutBuilder createFlat()
    {
        return noMargins();
    }

    public static GridLayoutBuilder createEmpty()
    {
        return noMargins();
    }

    public static GridLayoutBuilder createPlain()
    {
        return noMargins();
    }

    public static GridLayoutBuilder newBuilderNoMargins()
    {
        return noMargins();
    }

    public static GridLayoutBuilder newBuilderTight()
    {
        return noMargins();
    }

    public static GridLayoutBuilder newTightBuilder()
    {
        return noMargins();
    }

    public static GridLayoutBuilder tightBuilder()
    {
        return noMargins();
    }

    public static GridLayoutBuilder fill()
    {
        return noMargins();
    }

    public static GridLayoutBuilder compactLayout()
    {
        return noMargins();
    }

    public static GridLayoutBuilder tightLayout()
    {
        return noMargins();
    }
}
