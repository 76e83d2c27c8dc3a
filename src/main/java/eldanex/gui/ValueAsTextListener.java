/*
 * Copies the current selection as text: the active document view, if any, copies in VALUE_AS_TEXT
 * mode; only when there is no view does it fall back to the collection editor's copyValueAsText,
 * and with neither nothing happens.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.CollectionEditor;
import t3.utils.docsview.DocsViewBase;
import app.utils.docsview.ValueDisplayMode;

class ValueAsTextListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    ValueAsTextListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        DocsViewBase view = this.builder.appWindow.findActiveTabProvider(this.builder.host);
        if (view != null) {
            view.copySelection(ValueDisplayMode.VALUE_AS_TEXT);
        } else {
            CollectionEditor editor = this.builder.appWindow.lookupCollectionEditor(this.builder.host);
            if (editor != null) {
                editor.copyValueAsText();
            }
        }

    }
}
