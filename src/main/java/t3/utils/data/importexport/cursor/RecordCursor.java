package t3.utils.data.importexport.cursor;

import java.util.Iterator;

/**
 * Reads the records of one export source: opened, iterated once, then closed.
 */
public interface RecordCursor<T> extends AutoCloseable {

	void open() throws Exception;

	Iterator<T> records();

	@Override
	void close();
}
