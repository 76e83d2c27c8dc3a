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
     * The JFace-like form whose chains end in create().
     */
    public static final class Factory extends AbstractGridDataBuilder<Factory>
    {
        private Factory(boolean fill)
        {
            super(fill);
        }

        public GridData create()
        {
            return build();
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

    public static GridDataBuilder create()
    {
        return new GridDataBuilder(false);
    }

    public static GridDataBuilder builder()
    {
        return create();
    }

    public static GridDataBuilder newBuilder()
    {
        return create();
    }

    public static GridDataBuilder newCompactBuilder()
    {
        return create();
    }

    public static GridDataBuilder newData()
    {
        return create();
    }

    public static GridDataBuilder newGridData()
    {
        return create();
    }

    public static GridDataBuilder cellData()
    {
        return create();
    }

    public static GridDataBuilder widgetData()
    {
        return create();
    }

    public static GridDataBuilder data()
    {
        return create();
    }

    public static GridDataBuilder start()
    {
        return create();
    }

    public static GridDataBuilder from()
    {
        return create();
    }

    public static GridDataBuilder plain()
    {
        return create();
    }

    public static GridDataBuilder plainBuilder()
    {
        return create();
    }

    public static GridDataBuilder labelBuilder()
    {
        return create();
    }

    public static GridDataBuilder createSimpleLabelGridDataBuilder()
    {
        return create();
    }

    public static GridDataBuilder createAligned()
    {
        return create();
    }

    public static GridDataBuilder createBasic()
    {
        return create();
    }

    public static GridDataBuilder createDefault()
    {
        return create();
    }

    public static GridDataBuilder createStandard()
    {
        return create();
    }

    public static GridDataBuilder createVertical()
    {
        return create();
    }

    public static GridDataBuilder createWithDefaults()
    {
        return create();
    }

    public static GridDataBuilder createSimple()
    {
        return create();
    }

    public static GridDataBuilder createWithHint()
    {
        return create();
    }

    public static GridDataBuilder createWithMargins()
    {
        return create();
    }

    public static GridDataBuilder createCentered()
    {
        return create().align(SWT.CENTER, SWT.CENTER);
    }

    public static GridDataBuilder forControl()
    {
        return create();
    }

    public static GridDataBuilder forToolBar()
    {
        return create();
    }

    public static GridDataBuilder fill()
    {
        return new GridDataBuilder(true);
    }

    public static GridDataBuilder fillData()
    {
        return fill();
    }

    public static GridDataBuilder grabBuilder()
    {
        return create();
    }

    public static GridDataBuilder filled()
    {
        return fill();
    }

    public static GridDataBuilder filling()
    {
        return fill();
    }

    public static GridDataBuilder fillBuilder()
    {
        return fill();
    }

    public static GridDataBuilder newFillBuilder()
    {
        return fill();
    }

    public static GridDataBuilder createFilling()
    {
        return fill();
    }

    public static GridDataBuilder createFilled()
    {
        return fill();
    }
}
