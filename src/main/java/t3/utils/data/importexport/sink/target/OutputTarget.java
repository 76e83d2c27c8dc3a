package t3.utils.data.importexport.sink.target;

import java.io.Closeable;
import java.io.IOException;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.source.InputSource;

/**
 * Formats exported documents into the file of an export: started on the opened file, given each
 * document, then closed to write what follows the last one.
 */
public interface OutputTarget extends Closeable {

	void start(InputSource source) throws IOException;

	void write(Collection2 document) throws IOException;

	String getDisplayString();
}
