package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * When the paste radio button is selected, deselects the manual radio button and enables and focuses the URI field.
 */
class CheckToggleSelectionAdapter extends SelectionAdapter {
   final NewConnectionDialog owner;

   CheckToggleSelectionAdapter(NewConnectionDialog owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // Deselecting a radio button also sends a selection event, so this acts only when the paste
      // radio is now selected.
      if (owner.pasteRadio.getSelection()) {
         owner.manualRadio.setSelection(false);
         owner.uriText.setEnabled(true);
         owner.uriText.setFocus();
      }
   }
}
