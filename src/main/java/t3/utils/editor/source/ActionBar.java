package t3.utils.editor.source;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

import app.utils.gui.ColorFactory;

/**
 * Annotation access of the ScriptEditor rulers: annotations are typed by their own type, folding
 * markers paint themselves and other annotations (errors) are painted as a red mark.
 */
class ActionBar implements IAnnotationAccess, IAnnotationAccessExtension {

    @Override
    public Object getType(Annotation annotation) {
        return annotation.getType();
    }

    @Override
    public boolean isMultiLine(Annotation annotation) {
        return true;
    }

    @Override
    public boolean isTemporary(Annotation annotation) {
        return !annotation.isPersistent();
    }

    @Override
    public String getTypeLabel(Annotation annotation) {
        return annotation.getText();
    }

    @Override
    public int getLayer(Annotation annotation) {
        return annotation instanceof IAnnotationPresentation presentation ? presentation.getLayer() : IAnnotationAccessExtension.DEFAULT_LAYER;
    }

    @Override
    public void paint(Annotation annotation, GC gc, Canvas canvas, Rectangle bounds) {
        if (annotation instanceof IAnnotationPresentation presentation) {
            presentation.paint(gc, canvas, bounds);
        } else {
            int size = Math.min(bounds.width, bounds.height) - 4;
            if (size <= 0) return;
            gc.setBackground(ColorFactory.getColor(232, 112, 112));
            gc.fillOval(bounds.x + (bounds.width - size) / 2, bounds.y + 2, size, size);
        }
    }

    @Override
    public boolean isPaintable(Annotation annotation) {
        return true;
    }

    @Override
    public boolean isSubtype(Object annotationType, Object potentialSupertype) {
        return annotationType != null && annotationType.equals(potentialSupertype);
    }

    @Override
    public Object[] getSupertypes(Object annotationType) {
        return new Object[0];
    }
}
