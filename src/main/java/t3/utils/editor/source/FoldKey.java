package t3.utils.editor.source;

import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

/**
 * Folding annotation of one section of a ScriptEditor; new sections start expanded.
 */
class FoldKey extends ProjectionAnnotation {

    FoldKey(ScriptEditor editor) {
        super(false);
    }
}
