package t3.utils.prompt;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnectionInfo;
import app.utils.uuid.AppSettings;
import t3.tools.ConnectionSettings;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.process.ProcessRunner;
import t3.utils.tools.HistoryRetention;

/**
 * Finds out what the MongoDB tool configured for a connection can do, by asking its executable for
 * its command-line flags, and tells the user when it cannot be run.
 */
public class ConnectionPrompt {

    private static final Pattern FLAG = Pattern.compile("--[a-zA-Z][a-zA-Z0-9-]*");

    private final AppSettings settings;

    public ConnectionPrompt(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * The flags of the mongorestore executable used for the connection; when it cannot be run the
     * user is told and no flag is supported, so that its options are offered disabled.
     */
    public Optional<ConnectionSettings> open(Shell shell, MongoConnectionInfo connectionInfo) {
        ConnectionSettings toolSettings = probe(shell, "mongorestore", connectionInfo.mongorestoreTool(settings));
        return Optional.of(toolSettings != null ? toolSettings : new ConnectionSettings(List.of()));
    }

    /**
     * Gives, when asked, the flags of the mongodump executable used for the connection, or null
     * after telling the user when it cannot be run.
     */
    public Supplier<ConnectionSettings> requestSession(Shell shell, MongoConnectionInfo connectionInfo) {
        return () -> probe(shell, "mongodump", connectionInfo.mongodumpTool(settings));
    }

    private ConnectionSettings probe(Shell shell, String toolName, HistoryRetention tool) {
        String path = tool.getPath();
        try {
            Set<String> flags = new LinkedHashSet<>();
            for (String line : ProcessRunner.runProcess(List.of(path, "--help"))) {
                Matcher matcher = FLAG.matcher(line);
                while (matcher.find()) {
                    flags.add(matcher.group());
                }
            }
            if (!flags.isEmpty()) {
                return new ConnectionSettings(flags);
            }
            Logger.warn("{} at {} listed no options", toolName, path);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.warn(e, "Interrupted while asking {} for its options", toolName);
        } catch (Exception e) {
            Logger.warn(e, "Cannot run {} at {}", toolName, path);
        }
        Dialogs.showError(shell, "MongoDB Tools",
                "Cannot run " + toolName + (path.isEmpty() ? "" : " at " + new File(path).getAbsolutePath())
                        + ".\nChoose its executable in Preferences > MongoDB tools.");
        return null;
    }
}
