/*
 * Widget factory producing read-only, flat drop-down combos; createWidget returns the same combo,
 * so callers using the generic method get a Combo.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class ComboFactory extends WidgetFactory
{
    @Override
    public Combo createCombo(Composite parent)
    {
        return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.FLAT);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createCombo(parent);
    }
}
