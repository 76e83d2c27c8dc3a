/*
 * Completion step for a document update that does nothing once the widget is disposed. On failure
 * it shows the message under the title, sets the document's name to docName and reports the
 * document removed; on success a CompareEditor receives the document. Either way the operation is
 * ended.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.compare.ui.CompareEditor;
import app.utils.document.DocumentNode;
import t3.utils.json.tasks.AbstractTask;

public class UpdateDocumentTask extends AbstractTask {
	
	private final ViewContext store;
	private final DocsView widget;
	private final String title;
	private final DocumentNode document;
	private final String docName;

	public UpdateDocumentTask(ViewContext store, DocsView widget, String title, DocumentNode document, String docName) {
		this.store = store;
		this.widget = widget;
		this.title = title;
		this.document = document;
		this.docName = docName;
	}
	
	@Override
	public void run() {
		if (widget.isDisposed()) {
			return;
		}
		if (hasFailed()) {
			widget.showStatus(title, getMessage());
			document.setName(docName);
			widget.onDocumentRemoved(document);
		}
		else {
			if (widget instanceof CompareEditor) {
				((CompareEditor) widget).setDocument(document);
			}
		}
		widget.finishOperation();
	}
}
