/*
 * Selection listener that resets the form of the collection editor in the menu builder's host.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.forms.CollectionEditor;

class ResetFormListener extends SelectionAdapter {
  final MainMenuBuilder parentWindow;

  ResetFormListener(final MainMenuBuilder parentWindow) {
    this.parentWindow = parentWindow;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    CollectionEditor formPage = parentWindow.appWindow.lookupCollectionEditor(parentWindow.host);
    // The lookup returns null when the host has no collection editor, and the selection then does
    // nothing.
    if (formPage != null) {
      formPage.resetForm();
    }
  }

}
