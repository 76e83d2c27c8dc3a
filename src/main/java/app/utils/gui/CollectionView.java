package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Reads and writes the text and selection of a text-like control without knowing its class.
 */
public interface CollectionView {
    String getText2(Control control);

    Point getSelection2(Control control);

    void setText2(Control control, String text);

    void setSelection2(Control control, int s, int e);
}
