package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An introduction panel: a large icon, a bold title, and content that a builder adds below them.
 */
public class StyledLabelProvider extends Composite {

    /**
     * @param border whether the panel is drawn with a border
     * @param contentBuilder fills the content composite under the title
     */
    public StyledLabelProvider(Composite parent, Image icon, String title, boolean border, Consumer<Composite> contentBuilder) {
        super(parent, border ? SWT.BORDER : SWT.NONE);
        setLayout(new GridLayout(2, false));

        Label iconLabel = new Label(this, SWT.NONE);
        iconLabel.setImage(icon);
        iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false, 1, 2));

        Label titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText(title);
        titleLabel.setFont(TitleStyler.boldFont(getDisplay()));
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite content = new Composite(this, SWT.NONE);
        content.setLayout(new GridLayout(1, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        contentBuilder.accept(content);
    }
}
