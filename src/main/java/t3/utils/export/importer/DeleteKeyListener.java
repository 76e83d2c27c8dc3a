/*
 * Key listener for the import table: pressing Delete runs the table's onRefresh callback, and
 * other keys are ignored.
 */
package t3.utils.export.importer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {

    final JsonImportTable host;

    DeleteKeyListener(JsonImportTable host) {
        this.host = host;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.character == SWT.DEL) {
            host.onRefresh.run();
        }
    }
}
