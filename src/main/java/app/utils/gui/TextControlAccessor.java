/*
 * Implements CollectionView for SWT Text controls. Each method casts the control to Text and reads
 * or writes its text or selection.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextControlAccessor implements CollectionView {

    @Override
    public String getText2(Control control) {
        // Any control that is not a Text throws ClassCastException here and in the other methods.
        return ((Text) control).getText();
    }

    @Override
    public Point getSelection2(Control control) {
        return ((Text) control).getSelection();
    }

    @Override
    public void setText2(Control control, String text) {
        ((Text) control).setText(text);
    }

    /**
     * s and e become the start and end of the Point passed to Text.setSelection.
     */
    @Override
    public void setSelection2(Control control, int s, int e) {
        ((Text) control).setSelection(new Point(s, e));
    }
}
