package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens IntelliShell for the tree selection, in the control focused in the tab group.
 */
class ActiveEditorListener extends SelectionAdapter {
  final ConnectionTreeView window;

  ActiveEditorListener(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    window.openIntelliShell(window.appWindow.getTabGroup().getFocusedControl());
  }

}
