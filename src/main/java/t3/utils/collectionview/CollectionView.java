package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus handler of a query input box: when the box loses the focus its selection is dropped, the
 * caret staying where it was, so that only the focused box shows a selection.
 */
class CollectionView extends FocusAdapter {

    final CollectionTab tab;
    final StyledText text;

    CollectionView(CollectionTab tab, StyledText text) {
        this.tab = tab;
        this.text = text;
    }

    @Override
    public void focusLost(FocusEvent event) {
        if (!text.isDisposed() && text.getSelectionCount() > 0) {
            text.setSelection(text.getCaretOffset());
        }
    }
}
