package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.widgets.Button;

/**
 * An option button and the flag that records whether it is in the expected state.
 */
class SelectionOwner {
    final Button button;
    final boolean expected;
    boolean selected;

    SelectionOwner( Button button, boolean expected ) {
        this.button = button;
        this.expected = expected;
        this.selected = button.getSelection() == expected;
        button.addSelectionListener( new SelectionFlagListener( this ) );
    }
}
