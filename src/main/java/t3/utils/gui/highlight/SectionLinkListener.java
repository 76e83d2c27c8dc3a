/*
 * Click handler for one section link: on selection it passes its category node to the owning
 * page's onSelect consumer.
 */
package t3.utils.gui.highlight;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SectionLinkListener extends SelectionAdapter {
    final CategoryNode category;
    final SectionPage owner;

    SectionLinkListener(SectionPage owner, CategoryNode category) {
        this.owner = owner;
        this.category = category;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onSelect.accept(this.category);
    }
}
