/*
 * Forwards a button click to the composite's askOpenAI.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PromptListener extends SelectionAdapter {
    final AiHelpComposite composite;

    PromptListener(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        composite.askOpenAI();
    }

}
