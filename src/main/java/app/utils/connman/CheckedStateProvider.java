/*
 * Answers a JFace checkbox viewer's check queries from the owner table's checkedStates map: an
 * element with no entry reads as unchecked, and nothing is ever shown grayed.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckedStateProvider implements ICheckStateProvider
{
  final ConnectionCheckboxTable owner;

  CheckedStateProvider( ConnectionCheckboxTable owner )
  {
    this.owner = owner;
  }

  @Override
  public boolean isChecked( Object obj )
  {
    if( owner.checkedStates.get( obj ) != null )
    {
      return owner.checkedStates.get( obj );
    }
    return false;
  }

  @Override
  public boolean isGrayed( Object obj )
  {
    return false;
  }
}
