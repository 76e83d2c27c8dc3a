/*
 * Re-applies the editor's last set value through setValue when its text field loses focus, unless
 * the owner currently suppresses commits.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostListener extends FocusAdapter
{
    
    final TextValueEditor owner;
    
    FocusLostListener(TextValueEditor owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void focusLost(FocusEvent e)
    {
        if (!owner.suppressCommit) {
            owner.setValue(owner.currentValue);
        }
    }
    
}
