/*
 * Dispose listener that shows a message at most once among all listeners that share the same flag
 * array.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

class OnceDisposeListener implements DisposeListener
{
    /**
     * One-element array, so several listeners can share one mutable flag; element 0 becomes true
     * after the first message.
     */
    final boolean[] firedFlag;
    final Shell shell;
    final String message;

    OnceDisposeListener(boolean[] firedFlag, Shell shell, String message)
    {
        this.firedFlag = firedFlag;
        this.shell = shell;
        this.message = message;
    }

    @Override
    public void widgetDisposed(DisposeEvent e)
    {
        if (firedFlag[0])
        {
            return;
        }

        WidgetUtils.showMessage(shell, message);
        // The flag is set only after showMessage returns, so a call that throws leaves it false.
        firedFlag[0] = true;
    }
}
