/*
 * Destination for collections written between open and close. Progress attachment is optional, and
 * describe returns null unless overridden.
 */
package t3.utils.data.importexport.sink;

import app.utils.document.Collection2;

public interface Sink {
	void open();
	void write(Collection2 d, ProgressCallback cb);
	default void attachProgress(ProgressCallback expected) {
		return;
	}
	void close();
	default String describe() {
		return null;
	}
}
