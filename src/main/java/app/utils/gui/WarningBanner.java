package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * A row with an icon and a message whose {@code <a href="...">} links go to a link handler.
 */
public class WarningBanner extends Composite {
    private final Link message;
    private Consumer<SelectionEvent> linkHandler;

    public WarningBanner(Composite parent, String text, IconName icon, Consumer<SelectionEvent> linkHandler) {
        this(parent, text, icon, linkHandler, SWT.DEFAULT);
    }

    /** heightHint reserves the banner's height, for messages that change while it is shown. */
    public WarningBanner(Composite parent, String text, IconName icon, Consumer<SelectionEvent> linkHandler, int heightHint) {
        super(parent, SWT.NONE);
        this.linkHandler = linkHandler;
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

        Label iconLabel = new Label(this, SWT.NONE);
        iconLabel.setImage(IconFactory.getImage(icon));
        iconLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        message = new Link(this, SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.widthHint = 400;
        data.heightHint = heightHint;
        message.setLayoutData(data);
        message.setText(text == null ? "" : text);
        message.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            if (this.linkHandler != null) {
                this.linkHandler.accept(e);
            }
        }));
    }

    public void setMessage(String text) {
        message.setText(text == null ? "" : text);
        layout(true, true);
    }

    public void setLinkHandler(Consumer<SelectionEvent> linkHandler) {
        this.linkHandler = linkHandler;
    }

    /** Hidden banners are also excluded from the parent's layout. */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (getLayoutData() instanceof GridData data) {
            data.exclude = !visible;
        }
        getParent().layout(true, true);
    }
}
