/*
 * Shows the prompt before it is sent. The listener builds the prompt on the composite, then opens
 * a PromptReviewDialog whose generate callback calls the composite's askOpenAI.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PromptPreviewListener extends SelectionAdapter {
    final AiHelpComposite composite;

    PromptPreviewListener(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Does nothing while the composite reports unscanned collections.
        if (composite.hasUnscannedCollections()) return;

        // Fills composite.prompt, which the dialog reads on the next line, so it must run first.
        composite.buildPrompt(composite.maxFieldDepth);
        PromptReviewDialog dialog = new PromptReviewDialog(composite.getShell(), "The following prompt will be sent to OpenAI to generate a query based on your input ", composite.prompt,
                v -> composite.askOpenAI());
        dialog.open();
    }

}
