/*
 * Handles the Generate query button in PromptReviewDialog: it runs the dialog's onGenerate
 * callback with a null argument and then closes the dialog.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PromptGenerateListener extends SelectionAdapter {
    final PromptReviewDialog dialog;

    PromptGenerateListener(PromptReviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.onGenerate.accept(null);
        dialog.close();
    }

}
