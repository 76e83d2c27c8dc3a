/*
 * On each selection event, calls setChecked(false) on the owning ImportConnectionsDialog;
 * default-selection events fall to the adapter's empty method.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListener extends SelectionAdapter
{
  final ImportConnectionsDialog owner;

  OwnerSelectionListener( ImportConnectionsDialog owner )
  {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.setChecked( false );
  }
}
