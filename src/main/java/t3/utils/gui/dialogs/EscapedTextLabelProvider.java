/*
 * Labels any non-null element with its toString() run through the default Escaper; null gets an
 * empty label, and the owner is stored only.
 */
package t3.utils.gui.dialogs;

import app.utils.docsview.BaseLabelProvider;
import t3.utils.jsoneditor.Escaper;

class EscapedTextLabelProvider extends BaseLabelProvider {
    final AllRolesListener owner;

    EscapedTextLabelProvider(AllRolesListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element == null) return "";
        return Escaper.DEFAULT.escape(element.toString());
    }
}
