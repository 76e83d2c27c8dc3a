package t3.utils.gui.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * One choice of a group of exclusive options: a radio button with a title and a description
 * beneath it. Choosing it runs the callback, which deselects the group's other options.
 */
public class ProxyModeOption extends Composite {
    private final Button button;
    private final String title;

    public ProxyModeOption(Composite parent, String title, String description, Runnable onSelected) {
        super(parent, SWT.NONE);
        this.title = title;
        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 2).build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        button = new Button(this, SWT.RADIO);
        button.setText(title);
        button.addListener(SWT.Selection, e -> {
            if (button.getSelection()) {
                onSelected.run();
            }
        });
        Label descriptionLabel = new Label(this, SWT.WRAP);
        descriptionLabel.setText(description);
        descriptionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).indent(20, 0).hint(400, SWT.DEFAULT).build());
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
    }

    /** The option's title paired with its button, for the preferences search. */
    public Pair<String, Control> getSearchEntry() {
        return new Pair<>(title, button);
    }
}
