package t3.utils.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter.IDrawingStrategy;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * Draws a separator annotation as a horizontal line across the editor above the annotated line.
 */
public class SeparatorDrawingStrategy implements IDrawingStrategy {

    public static final RGB DEFAULT_COLOR = new RGB(200, 200, 200);

    @Override
    public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length, Color color) {
        if (offset < 0 || offset > textWidget.getCharCount()) return;
        int line = textWidget.getLineAtOffset(offset);
        int y = textWidget.getLinePixel(line);
        if (gc != null) {
            gc.setForeground(color);
            gc.setLineWidth(1);
            gc.drawLine(0, y, textWidget.getClientArea().width, y);
        } else {
            textWidget.redraw(0, y, textWidget.getClientArea().width, 1, true);
        }
    }
}
