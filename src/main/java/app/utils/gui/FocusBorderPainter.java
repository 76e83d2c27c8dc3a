package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.WidgetUtils;

/**
 * Paints a border for the 'focus' look of a {@link Control}.
 * 
 *
 */
public class FocusBorderPainter implements PaintListener {
	private Control control;

	public FocusBorderPainter(Control control) {
		this.control = control;
	}

	@Override
	public void paintControl(PaintEvent e) {
		Point size = control.getSize();
		// The inset is scaled for the display, so the border keeps its gap on high-DPI screens.
		int offset = WidgetUtils.scalePixels(3);

		e.gc.setLineStyle(SWT.LINE_DASH);
		e.gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

		// fill the background before drawing the border
		e.gc.fillRectangle(0, 0, size.x, size.x);

		// draw a rounded border to show the focus
		e.gc.drawRoundRectangle(offset, offset, size.x - 2 * offset - 1, size.y - 2 * offset - 1, offset * 2,
				offset * 2);
	}
}
