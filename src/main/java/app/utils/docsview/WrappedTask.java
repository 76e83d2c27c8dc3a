/*
 * Adapts an AbstractOperation into a ReadOnlyGuardOperation that runs the wrapped operation when
 * executed and reports its id as its own.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import t3.utils.mongo.ops.AbstractOperation;

class WrappedTask extends ReadOnlyGuardOperation {

	private final AbstractOperation operation;
	final ViewContext viewContext;
	
	public WrappedTask(ViewContext viewContext, AbstractOperation operation) {
		super(viewContext);
		this.viewContext = viewContext;
		this.operation = operation;
	}

	@Override
	public void execute() {
		// Runs the wrapped operation directly on the calling thread.
		this.operation.run();
	}

	@Override
	public long getOperationId() {
		return this.operation.getOperationId();
	}

}
