/*
 * Selection listener that copies a trimmed span of an ElidingLabel's text to the clipboard.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

class TextRangeCopyListener extends SelectionAdapter
{
    final ElidingLabel styledText;
    /**
     * Held by reference, so changes made to the array before a click are used; for {4, 10} the
     * call is getText(4, 9).
     */
    final int[] range;

    TextRangeCopyListener(ElidingLabel styledText, int[] range)
    {
        this.styledText = styledText;
        this.range = range;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        ClipboardUtils.copyText(styledText.getText(range[0], range[1] - 1).trim());
    }
}
