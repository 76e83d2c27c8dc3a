package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Small borderless popup shell that shows a global toolbar button's tooltip below the pointer.
 * A locked feature's tooltip is clickable and opens the help page.
 */
public class ToolTipPopup {
    final Shell popupShell;

    public ToolTipPopup(Point location, Shell parent, String text, boolean locked) {
        popupShell = new Shell(parent, SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
        popupShell.setLayout(new GridLayout());
        popupShell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

        OwnedComposite content = new OwnedComposite(this, popupShell, SWT.NONE);
        content.setLayout(new GridLayout());
        content.setBackground(popupShell.getBackground());
        Label label = new Label(content, SWT.WRAP);
        label.setText(text);
        label.setBackground(popupShell.getBackground());
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        if (locked) {
            label.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            label.addMouseListener(new OpenDocsOnMouseDownListener(this));
        } else {
            label.addMouseListener(new DisposeOnMouseDownListener(this));
        }
        popupShell.addMouseListener(new ToolTipHideOnMouseListener(this, parent));

        popupShell.pack();
        popupShell.setLocation(location.x, location.y + 20);
        popupShell.setVisible(true);
    }

    public void dispose() {
        if (!popupShell.isDisposed()) {
            popupShell.dispose();
        }
    }
}
