/*
 * Labels a DocumentNode with its name run through the default Escaper, and any other element with
 * an empty string; the owner is stored only.
 */
package t3.utils.gui.dialogs;

import app.utils.docsview.BaseLabelProvider;
import app.utils.document.DocumentNode;
import t3.utils.jsoneditor.Escaper;

class EscapedNameLabelProvider extends BaseLabelProvider {
    final TitledDialog owner;

    EscapedNameLabelProvider(TitledDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return (element instanceof DocumentNode) ? Escaper.DEFAULT.escape(((DocumentNode) element).getName()) : "";
    }
}
