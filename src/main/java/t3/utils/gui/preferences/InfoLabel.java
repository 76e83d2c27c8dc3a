package t3.utils.gui.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A message banner on the background colour of its level; the text may hold links
 * ("&lt;a&gt;...&lt;/a&gt;"). The banner can be hidden and shown again, leaving no gap while hidden.
 */
public class InfoLabel extends Composite {
    private final Link text;

    public InfoLabel(Composite parent, String message, MessageLevel level) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().margins(10, 8).build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        setBackground(level.getBackgroundColor());
        text = new Link(this, SWT.WRAP);
        text.setBackground(level.getBackgroundColor());
        text.setLayoutData(GridDataBuilder.create().grab(true, false).hint(400, SWT.DEFAULT).build());
        text.setText(message);
    }

    public void setMessage(String message) {
        text.setText(message);
        layout(true, true);
    }

    public void addLinkListener(SelectionListener listener) {
        text.addSelectionListener(listener);
    }

    public void showBanner() {
        setBannerVisible(true);
    }

    public void hideBanner() {
        setBannerVisible(false);
    }

    private void setBannerVisible(boolean visible) {
        setVisible(visible);
        if (getLayoutData() instanceof GridData data) {
            data.exclude = !visible;
        }
        getParent().layout(true, true);
    }

    /** The banner's text paired with the banner, for the preferences search. */
    public Pair<String, Control> getSearchEntry() {
        return new Pair<>(text.getText().replaceAll("</?a[^>]*>", ""), this);
    }
}
