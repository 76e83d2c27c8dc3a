package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Mouse handler of a query input box: a right click outside the selection moves the caret to the
 * clicked position, so that the context menu acts where the user clicked.
 */
class DocsViewPanel extends MouseAdapter {

    final CollectionTab tab;
    final StyledText text;

    DocsViewPanel(CollectionTab tab, StyledText text) {
        this.tab = tab;
        this.text = text;
    }

    @Override
    public void mouseDown(MouseEvent event) {
        if (event.button != 3) {
            return;
        }
        int offset = text.getOffsetAtPoint(new Point(event.x, event.y));
        if (offset < 0) {
            offset = text.getCharCount();
        }
        Point selection = text.getSelection();
        if (offset < selection.x || offset > selection.y || selection.x == selection.y) {
            text.setSelection(offset);
        }
        text.setFocus();
    }
}
