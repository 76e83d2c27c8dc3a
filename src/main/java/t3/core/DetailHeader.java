package t3.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.shell.ShellConfig;

/**
 * Starts the shell executable of a shell config for a connection and tells the executable's version.
 * The shell starts without a database; the session connects it afterwards.
 */
public class DetailHeader {

    private static final long VERSION_TIMEOUT_SECONDS = 10;

    private final ShellConfig config;
    private MongoToolVersion toolVersion;

    public DetailHeader(ShellConfig config) {
        this.config = config;
    }

    public ShellConfig getConfig() {
        return config;
    }

    /** The version that the executable prints, asked once; null when it cannot be told. */
    public synchronized MongoToolVersion getToolVersion() {
        if (toolVersion == null) {
            toolVersion = readVersion();
        }
        return toolVersion;
    }

    private MongoToolVersion readVersion() {
        try {
            Process process = new ProcessBuilder(config.getPath(), "--version").redirectErrorStream(true).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            if (!process.waitFor(VERSION_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            // The legacy shell prints "MongoDB shell version v4.4.6", mongosh only "2.3.1".
            MongoToolVersion version = MongoToolVersion.parse(output);
            return version != null ? version : MongoToolVersion.parseStrict(output.lines().findFirst().orElse("").trim());
        } catch (IOException e) {
            Logger.warn(e, "Could not read the version of {}", config.getPath());
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Starts the executable without a database. The TLS files of the connection are passed on its
     * command line, since the shell reads them only at start.
     */
    public ShellProcess launch(MongoConnectionInfo info) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(config.getPath());
        command.add("--nodb");
        command.add("--quiet");
        if (info.isUseSSL()) {
            command.add("--tls");
            if (StringUtils.isNotBlank(info.getRootCACertPath())) {
                command.add("--tlsCAFile");
                command.add(info.getRootCACertPath());
            }
            if (StringUtils.isNotBlank(info.getClientCertPath())) {
                command.add("--tlsCertificateKeyFile");
                command.add(info.getClientCertPath());
            }
            if (info.isAllowInvalidHostnames()) {
                command.add("--tlsAllowInvalidHostnames");
            }
        }
        Logger.debug("Starting shell: {}", String.join(" ", command));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new ShellProcess(process, command);
    }
}
