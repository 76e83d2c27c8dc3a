package t3.common.errors.reporting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Platform;
import t3.common.crash.reporting.CrashReporter;

/**
 * Turns exceptions the program did not handle into error reports and sends them to the error
 * report address (see app.utils.DocUrls.ERROR_REPORT_URL).
 */
public class ErrorReporter {

	private static final ErrorReporter INSTANCE = new ErrorReporter();

	private ErrorReporter() {
	}

	public static ErrorReporter getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs the exception, writes the crash file and sends a report of it in the background, so the
	 * UI thread never waits on the network; the sender is no daemon, so a report of a fault that
	 * ends the program still goes out.
	 */
	public void handleCaughtException(Throwable e) {
		Logger.error(e, "Unhandled exception");
		CrashReporter.getInstance().writeCrashFile(e);
		Document report = createReport(e);
		new Thread(() -> t3.utils.online.ErrorReporter.sendErrorReport(report), "error-report").start();
	}

	private Document createReport(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return new Document("date", new Date())
				.append("exception", e.getClass().getName())
				.append("message", e.getMessage())
				.append("stackTrace", trace.toString())
				.append("appVersion", AppInfo.getVersion())
				.append("edition", AppInfo.getLicense().toCrashReportEditionFieldText())
				.append("os", Platform.getOSInfoText());
	}
}
