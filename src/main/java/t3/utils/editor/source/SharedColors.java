package t3.utils.editor.source;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import app.utils.gui.ColorFactory;

/**
 * Shared colours of the rulers and folding support of a ScriptEditor, taken from the shared
 * colour cache; they are never disposed here.
 */
class SharedColors implements ISharedTextColors {
    private final ScriptEditor editor;

    SharedColors(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public Color getColor(RGB rgb) {
        return rgb == null ? editor.getRulerForeground() : ColorFactory.getColor(rgb);
    }

    @Override
    public void dispose() {
        // The colours belong to ColorFactory's cache.
    }
}
