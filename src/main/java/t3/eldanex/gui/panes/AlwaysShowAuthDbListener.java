package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

/**
 * Help button of the My resources pane: opens the documentation, where Team Sharing is explained,
 * in the browser.
 */
class AlwaysShowAuthDbListener extends SelectionAdapter {

    final MyResourcesPane resourcesPanel;

    AlwaysShowAuthDbListener(MyResourcesPane resourcesPanel) {
        this.resourcesPanel = resourcesPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(DocUrls.HELP_PAGE.getUrl());
    }
}
