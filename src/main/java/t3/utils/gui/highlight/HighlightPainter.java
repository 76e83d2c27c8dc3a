package t3.utils.gui.highlight;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.WidgetUtils;

/**
 * PaintListener that draws a rounded-rect outline around a highlighted control.
 */
class HighlightPainter implements PaintListener {

	/**
	 * The owning {@link PaintOverlay}; read at paint time for the active flag and control root.
	 */
	private final PaintOverlay model;

	/**
	 * Create a painter bound to the overlay whose highlight state it reads.
	 *
	 * @param model owner; provides the active flag and current control root
	 */
	HighlightPainter(final PaintOverlay model) {

		this.model = model;

	}

	/**
	 * Paint the outlined rounded rectangle slightly outside {@link PaintOverlay#control} bounds, using HighDPI-aware
	 * margins. No-op when not highlighted.
	 */
	@Override
	public void paintControl(final PaintEvent event) {

		// Reads the overlay's flag on every paint, so toggling it only takes effect on the next
		// redraw of the painted control.
		if (model.highlighted) {

			final Rectangle rect = model.control.getBounds();

			event.gc.setAntialias(SWT.ON);
			event.gc.setLineStyle(SWT.LINE_SOLID);
			event.gc.setLineWidth(2);

			// Falls back to a fixed pale yellow when the theme defines no
			// "search-highlight-border" color.
			final Color highlightColor = Theme.getColor("search-highlight-border", ColorFactory.getColor(229, 207, 129));
			event.gc.setForeground(highlightColor);

			// The outline sits 2 scaled pixels outside each edge, so width and height grow by 4;
			// at 200% scaling a 100x20 control gives a 108x28 rectangle.
			final int w = rect.width + WidgetUtils.scaleX(4);
			final int h = rect.height + WidgetUtils.scaleY(4);

			event.gc.drawRoundRectangle(rect.x - WidgetUtils.scaleX(2), rect.y - WidgetUtils.scaleY(2),
					w, h, WidgetUtils.scaleX(10), WidgetUtils.scaleY(10));
		}
	}
}
