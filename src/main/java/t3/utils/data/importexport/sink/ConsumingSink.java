/*
 * Decorates another Sink: every call goes to the delegate, and write also hands each collection to
 * the consumer after the delegate has written it, so the consumer is skipped when the delegate's
 * write throws.
 */
package t3.utils.data.importexport.sink;

import java.util.function.Consumer;

import app.utils.document.Collection2;

public class ConsumingSink implements Sink {

	private final Sink delegate;

	private final Consumer<Collection2> consumer;

	public ConsumingSink(Sink delegate, Consumer<Collection2> consumer) {
		this.delegate = delegate;
		this.consumer = consumer;
	}

	@Override public void open() {
		delegate.open();
	}

	@Override
	public void write(Collection2 d, ProgressCallback cb) {
		delegate.write(d, cb);
		consumer.accept(d);
	}

	@Override public void close() {
		delegate.close();
	}

	@Override public void attachProgress(ProgressCallback expected) {
		delegate.attachProgress(expected);
	}

	@Override public String describe() {
		return delegate.describe();
	}

}
