/*
 * Selection listener that copies the text of its control to the clipboard.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.ClipboardUtils;

class LabelCopyListener extends SelectionAdapter
{
    final Control control;

    LabelCopyListener(Control fieldLabel)
    {
        this.control = fieldLabel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Only Label and ElidingLabel are handled; for any other control, or for null, the
        // selection does nothing.
        if (control instanceof Label)
        {
            ClipboardUtils.copyText(((Label) control).getText());
        }
        else if (control instanceof ElidingLabel)
        {
            ClipboardUtils.copyText(((ElidingLabel) control).getText());
        }
    }
}
