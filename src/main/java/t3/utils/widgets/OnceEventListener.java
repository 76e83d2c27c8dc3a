/*
 * Event listener that shows a message only on the first event among all listeners sharing the flag
 * array.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

class OnceEventListener implements Listener
{
    /**
     * Shared one-element array; passing the same array to OnceDisposeListener makes both listeners
     * show the message once in total.
     */
    final boolean[] firedFlag;
    final Shell shell;
    final String message;

    OnceEventListener(boolean[] firedFlag, Shell shell, String message)
    {
        this.firedFlag = firedFlag;
        this.shell = shell;
        this.message = message;
    }

    @Override
    public void handleEvent(Event e)
    {
        if (firedFlag[0])
        {
            return;
        }

        WidgetUtils.showMessage(shell, message);
        firedFlag[0] = true;
    }
}
