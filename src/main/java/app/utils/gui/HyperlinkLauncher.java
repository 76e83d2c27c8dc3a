/*
 * Selection listener that hands the event's text to Program.launch so the operating system opens
 * it; events with null text are ignored.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class HyperlinkLauncher extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (null != event.text) {
            Program.launch(event.text);
        }
    }

}
