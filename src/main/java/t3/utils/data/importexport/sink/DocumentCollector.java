/*
 * Sink that keeps every written collection in memory in write order and ignores the progress
 * callback; getDocuments returns a read-only view of the live list.
 */
package t3.utils.data.importexport.sink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.Collection2;

public final class DocumentCollector implements Sink {

	private final List<Collection2> documents = new ArrayList<>();

	@Override public void open() {}

	@Override
	public void write(Collection2 d, ProgressCallback cb) {
		documents.add(d);
	}

	@Override public void close() {}

	public List<Collection2> getDocuments() {
		return Collections.unmodifiableList(documents);
	}

}
