package t3.eldanex.gui.editor;

import app.utils.ImportContext;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * A shell editor tab that files are opened into: the pane it belongs to and how it takes the files.
 * With the split option every file goes into a new shell tab of that pane instead of this one.
 */
public interface EditorHolder extends ImportContext {

    FocusableControl getFocusable();

    OpenOptions getOptions();

    /** How a shell editor takes the files opened into it. */
    final class OpenOptions {
        private final boolean split;

        public OpenOptions(final boolean split) {
            this.split = split;
        }

        public boolean isSplit() {
            return split;
        }
    }
}
