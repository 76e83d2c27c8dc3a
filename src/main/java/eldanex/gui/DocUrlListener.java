package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

/**
 * Help menu listener that opens a documentation page in the system browser.
 */
class DocUrlListener extends SelectionAdapter {
    final DocUrls docUrl;

    DocUrlListener(MainMenuBuilder builder, DocUrls docUrl) {
        this.docUrl = docUrl;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(docUrl.getUrl());
    }
}
