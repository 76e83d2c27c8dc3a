/*
 * Base operation whose write check stops any operation while the view context is read-only,
 * logging at debug level and throwing DocsViewException; subclasses supply the work.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import org.pmw.tinylog.Logger;

import t3.utils.json.tasks.AbstractOperation;

public abstract class ReadOnlyGuardOperation extends AbstractOperation {
	
	private final ViewContext store;

	protected ReadOnlyGuardOperation(ViewContext store) {
		this.store = store;
	}
	
	@Override
	protected void checkWritable() throws DocsViewException {
		if (store.isReadOnly()) {
			Logger.debug("Operation blocked due to read-only status");
			throw new DocsViewException("View has been set to read-only");
		}
	}

}
