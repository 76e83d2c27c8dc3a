package app.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Builds an indented list with a bullet beside each wrapped item text.
 */
public final class BulletListBuilder {

    private BulletListBuilder() {
    }

    public static Composite createList(Composite parent, List<? extends ListItem> items) {
        Composite list = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 20;
        list.setLayout(layout);
        list.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        for (ListItem item : items) {
            new Label(list, SWT.NONE).setText("\u2022");
            Label text = new Label(list, SWT.WRAP);
            text.setText(item.getText());
            text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        }
        return list;
    }
}
