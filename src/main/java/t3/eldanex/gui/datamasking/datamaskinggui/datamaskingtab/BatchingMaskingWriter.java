/*
 * Wraps another sink so that collections can be masked before they reach it. With masking off,
 * each write goes straight to the delegate. With masking on, each incoming collection is copied,
 * run through MaskingEngine.apply once per rule, and queued, and the queue is passed to the
 * delegate in groups. The call order matters: open starts the masking session before opening the
 * delegate; attachProgress pushes whatever is still queued and, unless keepLog is set, writes the
 * summary and finishes the session; close closes the delegate, drops the session and closes the
 * log file writer.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.masking.MaskingLog;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.masking.MaskingOptions;
import app.utils.document.Collection2;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;

public class BatchingMaskingWriter implements Sink {

	private final BufferedWriter logWriter;
	private final ScriptEditor logSink;
	private final Sink delegate;
	private final List maskingRules;
	private final List pendingRecords = new ArrayList<>();

	private static final int BATCH_SIZE = 100;

	private final boolean masking;
	private final boolean keepLog;

	private MaskingOptions session;

	BatchingMaskingWriter(Sink delegate, List maskingRules, MaskingOptions session, ScriptEditor logSink,
			File logFile, boolean masking, boolean keepLog) {
		this.delegate = delegate;
		this.maskingRules = maskingRules;
		this.session = session;
		this.logSink = logSink;
		logWriter = openLog(logFile);
		// Masking is on if the caller asks for it or if any rule reports isMasked.
		this.masking = masking || containsMaskingRule(maskingRules);
		this.keepLog = keepLog;
	}

	/** The writer as the sink that a task writes to. */
	public Sink toSink() {
		return this;
	}

	@Override
	public void open() {
		if (masking) {
			MaskingEngine.start(session);
		}
		delegate.open();
	}

	@Override
	public void write(Collection2 c, ProgressCallback cb) {
		if (!masking) {
			delegate.write(c, cb);
			return;
		}

		// Masking is applied to the result of c.copy() rather than to c, and that result is what
		// gets queued.
		Collection2 copy = c.copy();

		// The rules list is raw, so every element must be a ColumnGroupNode or this cast fails
		// when the loop reaches it.
		for (ColumnGroupNode cgn : (List<ColumnGroupNode>) maskingRules) {
			maskRecord(copy, cgn);
		}

		// The flush runs before the add, so a batch holds at most 100 records. For example, the
		// 101st write finds 100 records pending, flushes them, and then queues itself alone.
		// Records that never fill a batch stay queued until attachProgress.
		if (pendingRecords.size() >= BATCH_SIZE)
			flushBatch();

		pendingRecords.add(BatchedRecord.of(copy, cb));
	}

	private void maskRecord(Collection2 c, ColumnGroupNode cgn) {
		// The session is null after close, so masking a record after that only logs a warning.
		if (session == null) {
			Logger.warn("No data masking session instantiated");
			return; // shouldn't hit
		}
		MaskingEngine.apply(c, cgn, session);
	}

	@Override
	public void attachProgress(ProgressCallback cb) {
		if (masking) {
			flushBatch();
			pendingRecords.clear();
		}
		delegate.attachProgress(cb);

		if (masking && !keepLog) {
			// The summary goes to the editor sink when there is one, and otherwise to the log file
			// writer. The last argument is true only when the file writer is the target.
			MaskingLog.writeSummary(session.getSettings(), logSink != null ? logSink : logWriter, logSink == null);
			MaskingEngine.finish(session);
		}
	}

	private void flushBatch() {
		MaskingEngine.beginBatch(session);
		pendingRecords.forEach((Consumer<BatchedRecord>) l -> l.flushTo(delegate));
		pendingRecords.clear();
	}

	@Override
	public void close() {
		delegate.close();
		if (masking) {
			// Clearing the session makes any later maskRecord call warn and return instead of
			// masking.
			session = null;
			closeLog();
		}
	}

	private BufferedWriter openLog(File logFile) {
		BufferedWriter logWriter = null;
		if (logFile != null) {
			try {
				// APPEND and CREATE extend an existing log or create a missing one. On
				// IOException, or when logFile is null, the writer stays null and no file output
				// happens.
				logWriter = Files.newBufferedWriter(logFile.getAbsoluteFile().toPath(), StandardCharsets.UTF_8,
						StandardOpenOption.APPEND, StandardOpenOption.CREATE);
			} catch (IOException e) {
			}
		}
		return logWriter;
	}

	private void closeLog() {
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				Logger.warn(e, "Exception while closing data masking log writer.");
			}
		}
	}

	private boolean containsMaskingRule(List maskingRules) {
		return ((List<ColumnGroupNode>) maskingRules).stream().anyMatch(ColumnGroupNode::isMasked);
	}

}
