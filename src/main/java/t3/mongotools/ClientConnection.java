package t3.mongotools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import app.utils.OptionValue;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;

/**
 * One run of a MongoDB command-line tool (dump or restore) against a connection: the executable,
 * the options and the input path that make up its command line.
 */
public class ClientConnection {

    private final String executable;
    private final MongoConnectionInfo connectionInfo;
    private final List<OptionValue> options = new ArrayList<>();
    private String inputPath;

    public ClientConnection(String executable, MongoConnectionInfo connectionInfo) {
        this.executable = executable;
        this.connectionInfo = connectionInfo;
    }

    public void setOptions(Collection<OptionValue> options) {
        this.options.clear();
        this.options.addAll(options);
    }

    public boolean hasOption(DumpOption option) {
        return options.stream().anyMatch(o -> option.getFlag().equals(o.getKey()));
    }

    /**
     * The folder or file that a restore reads; an archive restore names its archive in the options.
     */
    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * The command line: the tool, the connection URI, each option as "--flag" or "--flag=value",
     * then the input path.
     */
    public List<String> buildCommand() {
        List<String> command = new ArrayList<>();
        command.add(executable);
        command.add("--uri=" + ConnectionStringParser.toUriString2(connectionInfo, id -> ConnectionManager.getInstance().lookupConnection((UUID) id), true, true, false, false));
        for (OptionValue option : options)
            command.add(option.hasValue() ? option.getKey() + "=" + option.getValue() : option.getKey());
        if (inputPath != null)
            command.add(inputPath);
        return command;
    }

    /**
     * Starts the tool; its progress messages come on the process's output, errors merged in.
     */
    public Process start() throws IOException {
        return new ProcessBuilder(buildCommand()).redirectErrorStream(true).start();
    }
}
