package t3.utils.editor.source;

import java.util.function.Supplier;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Marks the current statement of a ScriptEditor as erroneous while the ChangeDispatcher's last
 * parse failed, and counts the errors it shows.
 */
public class ErrorMarker {
    private static final String ERROR_TYPE = "editor_error_annotation";

    private final ChangeDispatcher dispatcher;

    private final Supplier<IRegion> regionSource;

    private ScriptEditor editor;

    private Annotation annotation;

    public ErrorMarker(ChangeDispatcher dispatcher, Supplier<IRegion> regionSource) {
        this.dispatcher = dispatcher;
        this.regionSource = regionSource;
        dispatcher.addListener(this::update);
    }

    public void attach(ScriptEditor editor) {
        detach();
        this.editor = editor;
        update();
    }

    public void detach() {
        clear();
        this.editor = null;
    }

    public int getErrorCount() {
        return annotation == null ? 0 : 1;
    }

    private void update() {
        clear();
        Exception error = dispatcher.getError();
        if (editor == null || editor.isDisposed() || error == null) return;
        IAnnotationModel model = editor.getViewer().getAnnotationModel();
        IRegion region = regionSource.get();
        if (model == null || region == null) return;
        annotation = new Annotation(ERROR_TYPE, false, error.getMessage());
        model.addAnnotation(annotation, new Position(region.getOffset(), region.getLength()));
    }

    private void clear() {
        if (annotation != null && editor != null && !editor.isDisposed() && editor.getViewer().getAnnotationModel() != null) {
            editor.getViewer().getAnnotationModel().removeAnnotation(annotation);
        }
        annotation = null;
    }
}
