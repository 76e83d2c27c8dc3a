/*
 * Labels and selection rules for nodes in a QuickShareContentDialog. Elements are selectable only
 * while the dialog's options control is enabled; editable MenuBuilder elements show folder text,
 * other MenuBuilders plain text, and anything else an empty label.
 */
package app.sharing.invite;

import org.eclipse.jface.viewers.StyledString;

import app.sharing.MenuBuilder;
import t3.utils.widgets.BaseNode;

class QuickShareLabelProvider extends BaseNode
{
  final QuickShareContentDialog quickShare;
  
  QuickShareLabelProvider(QuickShareContentDialog invitation)
  {
    this.quickShare = invitation;
  }
  
  
  @Override
  protected boolean isSelectable(Object element)
  {
    return quickShare.optionsControl.isEnabled();
  }
  
  @Override
  protected StyledString getStyledText(Object element)
  {
    if (element instanceof MenuBuilder x)
    {
      return new StyledString(
          x.isEditable() ? quickShare.getOption(element).getTextToDisplayFolder() : quickShare.getOption(element).getTextToDisplay());
    }
    return new StyledString("");
  }
  
  
}
