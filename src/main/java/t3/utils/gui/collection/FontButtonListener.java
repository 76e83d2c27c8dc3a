/*
 * Opens a font dialog when the button is pressed, starting from the owning ViewPreferencesPage's
 * current editor font. A chosen font replaces that field and updates the font button's label.
 * Cancelling leaves both unchanged.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;

class FontButtonListener extends SelectionAdapter {
    final Composite parent;
    final ViewPreferencesPage owner;

    FontButtonListener(ViewPreferencesPage owner, Composite parent) {
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FontDialog dialog = new FontDialog(parent.getShell());

        dialog.setFontList(new FontData[] { owner.editorFont });

        // open returns null when the dialog is cancelled, so only a confirmed choice reaches the
        // owner.
        FontData font = dialog.open();
        if (font != null) {
            owner.editorFont = font;
            owner.updateFontButtonText(font, owner.fontButton);
        }
    }
}
