/*
 * A selection listener that, when its Link widget is selected, hands that link to
 * WidgetUtils.openLink; the JdbcDriversPage is only stored.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.WidgetUtils;

class LinkSelectionListener extends SelectionAdapter {

    final Link link;

    final JdbcDriversPage page;

     LinkSelectionListener(JdbcDriversPage page, Link link) {
        super();
        this.page = page;
        this.link = link;
    }

    @Override
    public void widgetSelected (SelectionEvent event) {
        WidgetUtils.openLink(link);
    }
}
