package t3.utils.editor.source;

import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.MatchingCharacterPainter;

import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;

/**
 * Bracket extension of a ScriptEditor: it highlights the bracket matching the one at the caret.
 */
class EditorExtension {
    private static final char[] PAIRS = { '(', ')', '[', ']', '{', '}' };

    private ScriptEditor editor;

    private MatchingCharacterPainter painter;

    void install(ScriptEditor editor) {
        uninstall();
        this.editor = editor;
        this.painter = new MatchingCharacterPainter(editor.getViewer(), new DefaultCharacterPairMatcher(PAIRS));
        this.painter.setColor(Theme.getColor("editor.matching-bracket", ColorFactory.getColor(160, 160, 160)));
        editor.getViewer().addPainter(this.painter);
    }

    void uninstall() {
        if (this.painter != null) {
            if (!this.editor.getViewer().getTextWidget().isDisposed()) {
                this.editor.getViewer().removePainter(this.painter);
            }
            this.painter.dispose();
            this.painter = null;
        }
    }

    void refresh() {
        if (this.painter != null) {
            this.painter.paint(IPainter.CONFIGURATION);
        }
    }
}
