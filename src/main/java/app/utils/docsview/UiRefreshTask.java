/*
 * Finishes a field update on the UI side after the task has run, and does nothing once the control
 * is disposed. A failure is shown as an error before busy state ends and the view refreshes. A
 * successful update over many documents reports the modified count and then refreshes. A single
 * update ends busy state and hands the node's document to onDocumentChanged.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

public class UiRefreshTask extends AbstractTask {

	final ViewContext viewContext; 
	final UiControl control;
	final String title;
	final boolean multiple;
	final String fieldName;
	final DocumentNode node;

	public UiRefreshTask(ViewContext viewContext, UiControl control, String title, boolean multiple, String fieldName, DocumentNode node) {
		this.viewContext = viewContext;
		this.control = control;
		this.title = title;
		this.multiple = multiple;
		this.fieldName = fieldName;
		this.node = node;
	}

	@Override
	public void run() {
		if(this.control.isDisposed()){
			return;
		}
		if (hasFailed()) {
			this.control.showError(this.title, getFailure());
			this.control.endBusy();
			this.control.refresh();
		} else {
			if (this.multiple) {
				// The noun follows the count: 1 gives "in 1 document." and 3 gives "in 3
				// documents.".
				this.control.showInfo(this.title, "Value updated for " + this.fieldName +
						" in " + modifiedCount + (modifiedCount == 1 ? " document." : " documents."));
				this.control.endBusy();
				this.control.refresh();
			}else{
				this.control.endBusy();
				// A single update ends by handing the node's document to onDocumentChanged
				// instead of refreshing.
				this.control.onDocumentChanged(this.node.getDocument());
			}
		}
	}
	
}
