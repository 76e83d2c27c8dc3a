package t3.utils.editor.source;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.widgets.WidgetUtils;

/**
 * Line-number column of a ScriptEditor that shows the caret line and lines holding an error
 * annotation in their own colours.
 */
public class LineNumberRuler extends LineNumberRulerColumn {
    private static final String ERROR_TYPE = "editor_error_annotation";

    private int currentLine = -1;

    private Color currentLineForeground;

    private Color errorLineForeground;

    private Color errorCurrentLineForeground;

    private Set<Integer> errorLines = new HashSet<>();

    public void setCurrentLine(int line) {
        if (line != this.currentLine) {
            this.currentLine = line;
            redraw();
        }
    }

    public void setCurrentLineForeground(Color color) {
        this.currentLineForeground = color;
    }

    public void setErrorLineForeground(Color color) {
        this.errorLineForeground = color;
    }

    public void setErrorCurrentLineForeground(Color color) {
        this.errorCurrentLineForeground = color;
    }

    /**
     * Re-reads the error lines from the annotation model and repaints, on the UI thread, since the
     * model may report its changes from another thread.
     */
    public void update() {
        WidgetUtils.runOnUiThread(() -> {
            this.errorLines = computeErrorLines();
            redraw();
        });
    }

    private Set<Integer> computeErrorLines() {
        Set<Integer> lines = new HashSet<>();
        if (getParentRuler() == null) return lines;
        IAnnotationModel model = getParentRuler().getModel();
        ITextViewer viewer = getParentRuler().getTextViewer();
        IDocument document = viewer == null ? null : viewer.getDocument();
        if (model == null || document == null) return lines;
        for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext(); ) {
            Annotation annotation = it.next();
            if (!ERROR_TYPE.equals(annotation.getType())) continue;
            Position position = model.getPosition(annotation);
            if (position == null) continue;
            try {
                lines.add(document.getLineOfOffset(position.getOffset()));
            } catch (BadLocationException e) {
                // The annotation lies outside the current text.
            }
        }
        return lines;
    }

    @Override
    protected void paintLine(int line, int y, int lineheight, GC gc, Display display) {
        boolean error = errorLines.contains(line);
        Color color = null;
        if (line == currentLine) {
            color = error ? errorCurrentLineForeground : currentLineForeground;
        } else if (error) {
            color = errorLineForeground;
        }

        Color previous = gc.getForeground();
        if (color != null) gc.setForeground(color);
        super.paintLine(line, y, lineheight, gc, display);
        gc.setForeground(previous);
    }
}
