package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunQueryListener extends SelectionAdapter {
    final AiHelpComposite composite;

    RunQueryListener(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The token limit is kept with the tab's saved state; it applies to the next generated query.
        composite.markStateChanged();
    }

}
