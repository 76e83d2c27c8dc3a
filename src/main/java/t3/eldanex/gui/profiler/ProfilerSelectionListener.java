/*
 * Handles row selection in the documents panel table. It reads the first selected row's data as a
 * Collection2 and enables the JSON item only when that data is non-null and the item is not
 * disposed. The panel's handleSelection result is then written into event.doit.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.Collection2;
import t3.utils.widgets.WidgetUtils;

/**
 * Dedicated Listener listens the Selections event in the document panel
 *
 */
class ProfilerSelectionListener extends SelectionAdapter{

    final DocumentsPanel owner;

    ProfilerSelectionListener(DocumentsPanel documentsPanel) {
        super();
        owner = documentsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Collection2 doc = (Collection2)owner.table.getSelection()[0].getData();
        if (!WidgetUtils.isDisposed(owner.jsonItem)) {
            owner.jsonItem.setEnabled(null != doc);
        }
        // event.doit is set to exactly what handleSelection returns, so false marks the event as
        // not to proceed.
        if(owner.handleSelection(doc)){
            event.doit = true ;
        }else{
            event.doit = false ;
        }
    }
}
