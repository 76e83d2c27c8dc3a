package t3.utils.widgets;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

/**
 * Scrolled area that recomputes its scroll range whenever it is laid out.
 */
public class ScrollComposite extends ScrolledComposite
{
    public ScrollComposite(Composite parent, int style)
    {
        super(parent, style);
        setExpandHorizontal(true);
        setExpandVertical(true);
    }

    @Override
    public void layout(boolean changed, boolean all)
    {
        super.layout(changed, all);
        if (getContent() != null)
            setMinSize(getContent().computeSize(org.eclipse.swt.SWT.DEFAULT, org.eclipse.swt.SWT.DEFAULT));
    }
}
