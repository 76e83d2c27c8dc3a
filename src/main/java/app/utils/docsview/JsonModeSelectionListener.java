/*
 * Switches the JSON view to the simple multi-line format when that menu item becomes checked. The
 * other four format items are unchecked, the view's export format is set, and the current document
 * is shown again. The choice is then saved to application settings.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;
import app.utils.uuid.AppSettings;

public class JsonModeSelectionListener extends SelectionAdapter {
    final DocsViewBase owner;

    public JsonModeSelectionListener(DocsViewBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Unchecking this item does nothing, so the format last chosen stays in effect.
        if (this.owner.jsonSimpleItem.getSelection()) {
            this.owner.jsonMongoShellItem.setSelection(false);
            this.owner.jsonMongoshItem.setSelection(false);
            this.owner.jsonSimpleItem.setSelection(true);
            this.owner.jsonPureItem.setSelection(false);
            this.owner.jsonMongoexportItem.setSelection(false);
            this.owner.viewContainer.getJsonView().setExportFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
            this.owner.viewContainer.getJsonView().setDocument(this.owner.viewContainer.getDocument(), true);
            AppSettings.getInstance().setJsonViewFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
            AppSettings.getInstance().save();
        }
    }
}
