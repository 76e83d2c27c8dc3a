package app.utils.gui;

import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Status bar item that offers a "Count documents" link and, once counted, shows the count.
 */
public class CountWidget extends Composite {
    private static final String COUNT_LINK = "<a>Count documents</a>";
    private final Link link;

    public CountWidget(Composite parent, int style, SelectionListener onCount) {
        super(parent, style);
        link = new Link(this, SWT.NONE);
        link.setText(COUNT_LINK);
        link.addSelectionListener(onCount);
    }

    /** Shows the count; clicking it counts again. */
    public void setCount(long count) {
        link.setText("<a>" + NumberFormat.getIntegerInstance().format(count) + (count == 1 ? " document" : " documents") + "</a>");
    }

    public void clear() {
        link.setText(COUNT_LINK);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        link.setEnabled(enabled);
    }
}
