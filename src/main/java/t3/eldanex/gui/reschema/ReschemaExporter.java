package t3.eldanex.gui.reschema;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.Collection2;
import t3.eldanex.gui.operation.Operation;
import t3.eldanex.gui.operation.OperationOutput;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;

/**
 * Writes the documents that a reschema job builds from each source document: the operations are
 * applied in order, and the documents they produce go to the sink of their target collection.
 * Problems with single documents are written to the log file and the run goes on.
 */
public class ReschemaExporter implements Sink {
	private final Map sources;
	private final List operations;
	private final File logFile;
	private PrintWriter log;

	/**
	 * @param sources the sink of each target collection, by CollectionKey
	 * @param operations the operations of every unit of the job
	 * @param logFile where problems with single documents are written
	 */
	public ReschemaExporter(Map sources, List operations, File logFile) {
		this.sources = sources;
		this.operations = operations;
		this.logFile = logFile;
	}

	@Override
	public void open() {
		try {
			log = new PrintWriter(new FileWriter(logFile, true), true);
		} catch (IOException e) {
			Logger.warn(e, "Cannot write the reschema log " + logFile);
		}
		for (Sink sink : (Iterable<Sink>) sources.values()) {
			sink.open();
		}
	}

	@Override
	public void write(Collection2 d, ProgressCallback cb) {
		ErrorLog errorLog = message -> {
			if (log != null) {
				log.println(message);
			}
		};
		// Each target collection gets one document per source document, built up by the operations
		// that target it; an unwind turns it into several. The last output of a target is final.
		Map<CollectionKey, Collection2> documents = new LinkedHashMap<>();
		Map<CollectionKey, List> outputs = new LinkedHashMap<>();
		for (Operation operation : (List<Operation>) operations) {
			Collection2 target = documents.computeIfAbsent(operation.getTargetCollection(), k -> new Collection2());
			OperationOutput output = operation.apply(target, d, errorLog);
			if (output != null) {
				outputs.putAll(output.getOutputs());
			}
		}
		for (Map.Entry<CollectionKey, List> entry : outputs.entrySet()) {
			Sink sink = (Sink) sources.get(entry.getKey());
			if (sink == null) {
				errorLog.log("No target for " + entry.getKey().getDisplayText());
				continue;
			}
			for (Collection2 document : (List<Collection2>) entry.getValue()) {
				sink.write(document, cb);
			}
		}
	}

	@Override
	public void close() {
		for (Sink sink : (Iterable<Sink>) sources.values()) {
			try {
				sink.close();
			} catch (RuntimeException e) {
				Logger.error(e, "Failed to close " + sink.describe());
			}
		}
		if (log != null) {
			log.close();
			log = null;
		}
	}

	@Override
	public String describe() {
		return "Reschema into " + sources.size() + " collection" + (sources.size() == 1 ? "" : "s");
	}
}
