/*
 * On a mouse press, launches the help page URL with the system's associated program and then
 * closes the tooltip popup that offered the link.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

class OpenDocsOnMouseDownListener extends MouseAdapter {

    final ToolTipPopup popup;

    OpenDocsOnMouseDownListener(ToolTipPopup popup) {
        this.popup = popup;
    }

    public void mouseDown(MouseEvent event) {
        Program.launch(DocUrls.HELP_PAGE.getUrl());
        this.popup.dispose();
    }
}
