package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;

/**
 * Puts the default editor font back into the page; it is stored when the preferences are applied.
 */
class EditorFontSelectionAdapter extends SelectionAdapter {
    final ViewPreferencesPage page;

    EditorFontSelectionAdapter(ViewPreferencesPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.editorFont = FontUtils.getFont2(FontKind.EDITOR_FONT, e.display).getFontData()[0];
        page.updateFontButtonText(page.editorFont, page.fontButton);
    }
}
