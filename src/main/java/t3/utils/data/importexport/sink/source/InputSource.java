package t3.utils.data.importexport.sink.source;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The file that an export streams into: opened before the output target starts, which then writes
 * its text to it.
 */
public class InputSource implements Closeable {

	private final Path path;
	private Writer writer;

	public InputSource(Path path) {
		this.path = path;
	}

	/**
	 * Creates missing parent folders and replaces an existing file.
	 */
	public void open() throws IOException {
		if (path.getParent() != null)
			Files.createDirectories(path.getParent());
		writer = new BufferedWriter(Files.newBufferedWriter(path, StandardCharsets.UTF_8));
	}

	public Writer getWriter() {
		if (writer == null)
			throw new IllegalStateException(getDisplayString() + " is not open");
		return writer;
	}

	public String getDisplayString() {
		return path.toString();
	}

	@Override
	public void close() throws IOException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
