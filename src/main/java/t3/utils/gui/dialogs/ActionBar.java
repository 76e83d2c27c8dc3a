package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * A row with a button that runs the target's action and one that switches its actions off.
 */
public class ActionBar extends Composite {

    /** What the bar's buttons act on. */
    public interface Target {
        void runAction();

        void setActionsEnabled(boolean enabled);
    }

    final Target converter;

    public ActionBar(Composite parent, String actionText, Target target) {
        super(parent, SWT.NONE);
        this.converter = target;
        setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).spacing(5, 0).build());
        Button actionButton = new Button(this, SWT.PUSH);
        actionButton.setText(actionText);
        actionButton.addSelectionListener(new SelectionActionListener(this));
        Button closeButton = new Button(this, SWT.PUSH);
        closeButton.setText("Close");
        closeButton.addSelectionListener(new SelectionCloseListener(this));
    }
}
