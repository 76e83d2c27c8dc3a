package app.utils.connman;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WidgetUtils;

/**
 * The read-only folder combo of the dialogs that save an item into a folder. The dialog fills and
 * reads the combo; the shared flag tells whether the chosen folder cannot take the item, which the
 * combo then points out in its tooltip.
 */
public class FolderSelector {

    private final Composite parent;
    private final AtomicBoolean invalidSelection;
    private final int span;
    private Combo combo;

    public FolderSelector(Composite parent, AtomicBoolean invalidSelection) {
        this(parent, invalidSelection, 1);
    }

    public FolderSelector(Composite parent, AtomicBoolean invalidSelection, int span) {
        this.parent = parent;
        this.invalidSelection = invalidSelection;
        this.span = span;
        createCombo();
    }

    /**
     * The combo, created in the parent on the first call.
     */
    public Combo createCombo() {
        if (combo == null) {
            combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
            combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
            // The dialogs' own selection listeners set the flag, and they run after this one.
            combo.addListener(SWT.Selection, event -> combo.getDisplay().asyncExec(this::updateTooltip));
        }
        return combo;
    }

    private void updateTooltip() {
        if (!WidgetUtils.isDisposed(combo)) {
            combo.setToolTipText(invalidSelection.get() ? "The item cannot be saved in this folder. Please choose another one." : null);
        }
    }
}
