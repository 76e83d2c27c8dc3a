package t3.utils.editor.source;

import org.eclipse.jface.text.source.Annotation;

/**
 * Annotation access of the separator-line painter of a ScriptEditor; it gives no type once the
 * editor is disposed, so nothing is painted on a dead widget.
 */
class AuthSettings extends ActionBar {
    private final ScriptEditor editor;

    AuthSettings(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object getType(Annotation annotation) {
        return editor.isDisposed() ? null : super.getType(annotation);
    }
}
