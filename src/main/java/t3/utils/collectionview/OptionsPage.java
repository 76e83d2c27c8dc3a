package t3.utils.collectionview;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of a query box's "Cut" context menu entry.
 */
class OptionsPage extends SelectionAdapter {

    final CollectionTab tab;
    final StyledText text;

    OptionsPage(CollectionTab tab, StyledText text) {
        this.tab = tab;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        text.invokeAction(ST.CUT);
    }
}
