package t3.common.crash.reporting;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * Tells whether the previous run left a crash file behind, so the user can be offered to report it.
 */
public class CrashReporter {

	private static final CrashReporter INSTANCE = new CrashReporter();

	private CrashReporter() {
	}

	public static CrashReporter getInstance() {
		return INSTANCE;
	}

	private Path getCrashFile() {
		return AppPaths.getRoamingDirectoryFile("crash.log");
	}

	/**
	 * Writes the crash file with the fault that ends this run, so that the next start offers to
	 * report it.
	 */
	public void writeCrashFile(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		try {
			Files.writeString(getCrashFile(), trace.toString());
		} catch (IOException ex) {
			Logger.warn(ex, "Could not write the crash file");
		}
	}

	/**
	 * Removes the crash file; true when there was one.
	 */
	public boolean removeCrashFile() {
		try {
			return Files.deleteIfExists(getCrashFile());
		} catch (IOException e) {
			Logger.warn(e, "Could not remove the crash file");
			return false;
		}
	}
}
