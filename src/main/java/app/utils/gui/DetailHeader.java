package app.utils.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A row of bold header previews; clicking one passes its table view to the consumer.
 */
public class DetailHeader extends Composite {

    public DetailHeader(Composite parent, List<HeaderEntry> entries, Consumer<Object> onOpen) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(Math.max(1, entries.size()), false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        for (HeaderEntry entry : entries) {
            new StyledPreview(this, entry, onOpen);
        }
    }
}
