package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;
import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

/**
 * Toolbar handler for the feedback icon: opens the feedback page in the system browser.
 */
class FeedbackToolbarListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.FEEDBACK.getId());
        Program.launch(DocUrls.FEEDBACK.getUrl());
    }
}
