package t3.mongotools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.OptionValue;
import app.utils.connman.MongoConnectionInfo;
import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;
import t3.c.ToolProvider;

/**
 * Prepares runs of the dump client for one connection: finds its executable, makes its options
 * and tells which flags the installed version knows.
 */
public class ClientFactory {

    /**
     * Settings that apply while the user has not changed them.
     */
    private static final Map<String, Object> DEFAULTS = Map.of("isLocalExcludedFromFullExport", true);

    private final MongoConnectionInfo connection;
    private final String executable;
    private String helpText;

    private ClientFactory(MongoConnectionInfo connection, String executable) {
        this.connection = connection;
        this.executable = executable;
    }

    public static ClientFactory create(MongoConnectionInfo connection, ToolProvider tools) {
        return new ClientFactory(connection, connection.mongodumpTool(tools).getPath());
    }

    public ClientConnection connect(MongoConnectionInfo info) {
        return new ClientConnection(executable, info != null ? info : connection);
    }

    public OptionValue createOption(DumpOption option, String value) {
        return new OptionValue(option.getFlag(), value);
    }

    /**
     * Whether the installed tool lists the flag in its help; older versions lack some.
     */
    public synchronized boolean hasFlag(String flag) {
        if (helpText == null) {
            try {
                Process process = new ProcessBuilder(executable, "--help").redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    helpText = reader.lines().collect(Collectors.joining("\n"));
                }
                process.waitFor();
            } catch (Exception e) {
                Logger.warn(e, "Could not read the options of {0}", executable);
                return false;
            }
        }
        return helpText.contains(flag);
    }

    /**
     * A setting of the tools section, as text, number or flag.
     */
    public <T> T getSetting(String key, Class<T> type) {
        PropertyStore store = AppContext.getInstance().getStore("MongoTools");
        String value = store.get(key);
        if (value == null)
            return type.cast(DEFAULTS.get(key));
        if (type == Boolean.class)
            return type.cast(Boolean.valueOf(value));
        if (type == Integer.class)
            return type.cast(Integer.valueOf(value));
        return type.cast(value);
    }
}
