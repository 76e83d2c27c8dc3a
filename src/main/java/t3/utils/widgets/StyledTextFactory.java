/*
 * Widget factory producing bordered, multi-line, word-wrapping StyledText with a vertical scroll
 * bar; createWidget returns the same widget through the generic method.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class StyledTextFactory extends WidgetFactory
{
    @Override
    public StyledText createStyledText(Composite parent)
    {
        return new StyledText(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createStyledText(parent);
    }
}
