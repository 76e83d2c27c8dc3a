/*
 * Re-enables the tabs of the current TabOpener whenever a widget is selected, and keeps the
 * MainMenuBuilder passed in as owner.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionActionAdapter extends SelectionAdapter
{
  final MainMenuBuilder owner;

  SelectionActionAdapter(MainMenuBuilder owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(final SelectionEvent e)
  {
    // Re-enable the tabs.
    TabOpener.getCurrent().setTabsEnabled(true);
  }
}
