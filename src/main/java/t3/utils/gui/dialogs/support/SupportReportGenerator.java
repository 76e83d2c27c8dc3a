package t3.utils.gui.dialogs.support;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.uuid.AppSettings;
import t3.common.connectivity.ConnectivityChecker;
import t3.common.connectivity.DiagnosticReport;

/**
 * Writes a support report, a zip with the application's version, the Java and operating system
 * details, the licence server's connectivity report and the log file, for the user to attach to a
 * support request.
 */
public final class SupportReportGenerator {
    private static final List<String> PROPERTIES = List.of("java.version", "java.vendor", "os.name", "os.version",
            "os.arch", "user.language", "file.encoding");

    private SupportReportGenerator() {
    }

    /**
     * Writes the report to the target, or to a file the user chooses when the target is null, and
     * shows the folder that holds it.
     */
    public static void generate(Shell shell, Path target) throws MalformedURLException, InterruptedException, ExecutionException {
        Path file = target;
        if (file == null) {
            FileDialog dialog = new FileDialog(shell, SWT.SAVE);
            dialog.setFilterExtensions(new String[] {"*.zip"});
            dialog.setFileName("support-report-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".zip");
            dialog.setOverwrite(true);
            String chosen = dialog.open();
            if (chosen == null) {
                return;
            }
            file = Path.of(chosen);
        }
        // The checks run on their own threads; the UI keeps handling events until they are done.
        CompletableFuture<?> checks = ConnectivityChecker.runConnectivityChecks(AppSettings.getInstance());
        BusyIndicator.showWhile(checks);
        Path report = file;
        write(report, ((DiagnosticReport) checks.get()).buildReport());
        Logger.info("Support report written to {}", report);
        Program.launch(report.toAbsolutePath().getParent().toUri().toURL().toString());
    }

    private static void write(Path report, String connectivity) {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(report))) {
            StringBuilder info = new StringBuilder();
            info.append(AppInfo.getName()).append(' ').append(AppInfo.getBuild().asString()).append('\n');
            for (String key : PROPERTIES) {
                info.append(key).append(": ").append(System.getProperty(key)).append('\n');
            }
            info.append("max memory: ").append(Runtime.getRuntime().maxMemory()).append('\n');
            zip.putNextEntry(new ZipEntry("system-info.txt"));
            zip.write(info.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("connectivity-report.txt"));
            zip.write(connectivity.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            String logFile = System.getProperty("tinylog.writer.filename");
            if (logFile != null && Files.isRegularFile(Path.of(logFile))) {
                zip.putNextEntry(new ZipEntry(Path.of(logFile).getFileName().toString()));
                Files.copy(Path.of(logFile), zip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
