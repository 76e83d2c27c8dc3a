/*
 * Selection listener that calls the owning AlwaysShowAuthDbListener's runAction each time its
 * widget is selected; the event details are ignored.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClickActionListener extends SelectionAdapter {

    final AlwaysShowAuthDbListener owner;

    ClickActionListener(AlwaysShowAuthDbListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runAction();
    }

}
