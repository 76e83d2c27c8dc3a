package t3.utils.editor.source;

import java.util.function.Function;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Tooltip of a StyledText whose text depends on the character under the pointer; the function
 * gives the text for an offset, or null for no tooltip.
 */
class HoverTooltip extends ToolTip {
    private final StyledText text;

    private final Function<Integer, String> textProvider;

    HoverTooltip(StyledText text, int popupDelay, int shift, Function<Integer, String> textProvider) {
        super(text, ToolTip.NO_RECREATE, false);
        this.text = text;
        this.textProvider = textProvider;
        setPopupDelay(popupDelay);
        setShift(new Point(0, shift));
    }

    private String textAt(Event event) {
        int offset = text.getOffsetAtPoint(new Point(event.x, event.y));
        return offset < 0 ? null : textProvider.apply(offset);
    }

    @Override
    protected boolean shouldCreateToolTip(Event event) {
        return super.shouldCreateToolTip(event) && textAt(event) != null;
    }

    @Override
    protected Object getToolTipArea(Event event) {
        int offset = text.getOffsetAtPoint(new Point(event.x, event.y));
        return offset < 0 ? super.getToolTipArea(event) : Integer.valueOf(offset);
    }

    @Override
    protected Composite createToolTipContentArea(Event event, Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new FillLayout());
        Label label = new Label(area, SWT.NONE);
        String tip = textAt(event);
        label.setText(tip == null ? "" : tip);
        return area;
    }

}
