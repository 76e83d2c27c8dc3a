package t3.utils.editor.painting;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter.IDrawingStrategy;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Drawing strategy of collapsed folding sections: a box around the first line's end marks the
 * hidden text.
 */
public class ErrorDrawingStrategy implements IDrawingStrategy {

    @Override
    public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length, Color color) {
        if (offset < 0 || offset >= textWidget.getCharCount()) return;
        int line = textWidget.getLineAtOffset(offset);
        int lineEnd = textWidget.getOffsetAtLine(line) + textWidget.getLine(line).length();
        Point end = textWidget.getLocationAtOffset(lineEnd);
        int height = textWidget.getLineHeight(offset);
        if (gc != null) {
            gc.setForeground(color);
            gc.drawRectangle(end.x + 2, end.y + 1, height, height - 3);
            gc.drawText("...", end.x + 4, end.y, true);
        } else {
            textWidget.redraw(end.x + 2, end.y, height + 1, height, true);
        }
    }
}
