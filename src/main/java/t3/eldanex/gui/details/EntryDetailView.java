package t3.eldanex.gui.details;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.google.common.base.Strings;

import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Read-only preview of the history entry or saved query selected in a history panel; SQL tab
 * entries are shown with SQL highlighting.
 */
public class EntryDetailView {

    private final ScriptEditor editor;

    public EntryDetailView(Composite parent, SavedQueriesTab tab) {
        EditorLanguage language = tab == SavedQueriesTab.SQL_TAB ? EditorLanguage.SQL : EditorLanguage.JAVA_JSON;
        editor = new ScriptEditor(parent, SWT.NONE, language, 5);
        editor.setLayoutData(GridDataBuilder.create().hint(100, 100).grab(true, true).build());
        editor.setEditableWithColors(false);
    }

    /** Shows the entry's query text; a null entry clears the preview. */
    public void showDetails(OpenTarget entry) {
        String text;
        if (entry instanceof CollectionTarget target) {
            text = target.getDisplayText();
        } else {
            text = entry == null ? "" : entry.getQueryText();
        }
        WidgetUtils.runIfAlive(editor, () -> editor.setText(Strings.nullToEmpty(text)));
    }
}
