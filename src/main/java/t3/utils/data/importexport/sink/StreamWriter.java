/*
 * Sink that writes collections from an input source into an output target. Each failure is wrapped
 * in an ExportException whose message names the target and the source.
 */
package t3.utils.data.importexport.sink;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import app.utils.document.Collection2;
import t3.utils.importexport.ExportException;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.data.importexport.sink.source.InputSource;

public final class StreamWriter implements Sink {

	private final OutputTarget target;

	private final InputSource source;

	public StreamWriter(OutputTarget target, InputSource source) {
		this.target = target;
		this.source = source;
	}

	@Override
	public void open() {
		try {
			source.open();
		} catch (Throwable e) {
			throw new ExportException("Couldn't open " +
					source.getDisplayString(), e);
		}
		try {
			target.start(source);
		} catch (Throwable e) {
			IOUtils.closeQuietly(source);
			throw new ExportException("Couldn't open " +
					target.getDisplayString() + " for " +
					source.getDisplayString(), e);
		}
	}

	@Override
	public void close() {
		try {
			target.close();
		} catch (IOException e) {
			throw new ExportException("Couldn't properly close " +
					target.getDisplayString() + " for " +
					source.getDisplayString(), e);
		}
		try {
			source.close();
		} catch (IOException e) {
			throw new ExportException("Couldn't properly close " +
					source.getDisplayString(), e);
		}
	}

	@Override
	public void write(Collection2 d, ProgressCallback cb) throws ExportException {
		try {
			target.write(d);
		} catch (IOException e) {
			throw new ExportException("Couldn't write to " +
					target.getDisplayString() + " for " +
					source.getDisplayString(), e);
		}
	}

	@Override
	public String describe() {
		return target.getDisplayString();
	}

}
