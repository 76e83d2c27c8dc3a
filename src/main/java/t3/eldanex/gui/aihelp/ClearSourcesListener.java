package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a button click to the composite's openSettings; the listener holds no other state.
 */
class ClearSourcesListener extends SelectionAdapter {
    final AiHelpComposite composite;

    ClearSourcesListener(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        composite.openSettings();
    }
}
