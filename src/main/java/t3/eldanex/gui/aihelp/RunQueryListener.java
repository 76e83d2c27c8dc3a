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
        // Runs the generated query through the owning composite.
        composite.runQuery();
    }

}
