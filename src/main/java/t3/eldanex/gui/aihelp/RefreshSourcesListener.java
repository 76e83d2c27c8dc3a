/*
 * Forwards a button click to the composite's openSettings, the same call ClearSourcesListener
 * makes.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSourcesListener extends SelectionAdapter {
    final AiHelpComposite composite;

    RefreshSourcesListener(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        composite.openSettings();
    }

}
