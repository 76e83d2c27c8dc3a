package t3.common.errors.reporting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Platform;

/**
 * Turns exceptions the program did not handle into error reports and sends them to the error
 * report address (see app.utils.DocUrls.ERROR_REPORT_URL).
 */
public class ErrorReporter {

	public static final ErrorReporter INSTANCE = new ErrorReporter();

	private ErrorReporter() {
	}

	public static ErrorReporter getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs the exception and sends a report of it in the background, so the UI thread never waits
	 * on the network.
	 */
	public void handleCaughtException(Throwable e) {
		Logger.error(e, "Unhandled exception");
		Document report = createReport(e);
		Thread sender = new Thread(() -> t3.utils.online.ErrorReporter.sendErrorReport(report), "error-report");
		sender.setDaemon(true);
		sender.start();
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
