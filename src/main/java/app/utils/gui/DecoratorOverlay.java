package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * A styled hover text for a control: it pops up below the mouse while the pointer rests on the
 * control and closes when it leaves. Text from the link start on is shown as a link.
 */
public class DecoratorOverlay {
    private final Control control;
    private final int linkStart;
    private StyledString content;
    private Shell popup;

    public DecoratorOverlay(Control control, StyledString content) {
        this(control, -1);
        this.content = content;
    }

    public DecoratorOverlay(Control control, int linkStart) {
        this.control = control;
        this.linkStart = linkStart;
        control.addListener(SWT.MouseHover, this::show);
        control.addListener(SWT.MouseExit, e -> hide());
        control.addListener(SWT.Dispose, e -> hide());
    }

    public void setContent(StyledString content) {
        this.content = content;
        hide();
    }

    private void show(Event event) {
        if (content == null || content.length() == 0 || (popup != null && !popup.isDisposed())) {
            return;
        }
        popup = new Shell(control.getShell(), SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
        popup.setLayout(new FillLayout());
        StyledText text = new StyledText(popup, SWT.READ_ONLY | SWT.WRAP);
        text.setMargins(4, 4, 4, 4);
        text.setText(content.getString());
        text.setStyleRanges(content.getStyleRanges());
        if (linkStart >= 0 && linkStart < content.length()) {
            StyleRange link = new StyleRange(linkStart, content.length() - linkStart,
                    control.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND), null);
            link.underline = true;
            link.underlineStyle = SWT.UNDERLINE_LINK;
            text.setStyleRange(link);
        }
        Point size = popup.computeSize(Math.min(400, text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 10), SWT.DEFAULT);
        Point at = control.toDisplay(event.x, event.y + 20);
        popup.setBounds(at.x, at.y, size.x, size.y);
        popup.setVisible(true);
    }

    private void hide() {
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }
        popup = null;
    }
}
