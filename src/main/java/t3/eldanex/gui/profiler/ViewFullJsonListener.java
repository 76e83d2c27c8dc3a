/*
 * Opens a dialog with the full JSON of the selected row when the button is pressed, with the
 * generated command field taken out first; nothing happens when no row is selected.
 */
package t3.eldanex.gui.profiler;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.profiler.model.DocumentField;
import t3.utils.mongo.DocumentCodec;
import app.utils.document.Collection2;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.WidgetUtils;

class ViewFullJsonListener extends SelectionAdapter {

    final DocumentsPanel panel;

    ViewFullJsonListener(DocumentsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        Collection2 selDoc = this.panel.getSelectedDocument();
        if (null == selDoc) {
            return;
        }

        // Show the full JSON of the selected document
        Telemetry.INSTANCE.logQueryProfilerOpenViewFullJson();
        // The selected row is converted to a Document so it can be edited and shown as JSON.
        final Document originDoc = DocumentCodec.toDocument(selDoc);
        final Document removeDoc = originDoc;
        // removeDoc and originDoc are the same object, so the field is removed from the converted
        // Document itself before it is shown.
        removeDoc.remove(DocumentField.GENERATED_COMMAND.getFieldName());

        WidgetUtils.showJson(this.panel.parentComposite.getShell(), removeDoc);
    }

}
