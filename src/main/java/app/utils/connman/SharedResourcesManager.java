package app.utils.connman;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import t3.utils.crypto.passwords.Credentials2;

/**
 * Keeps on this computer the passwords that connections of team shared folders do not carry in
 * the share, as the credential store holds them. They are written encrypted with the key store, so
 * they are loaded once the key store is open.
 */
public enum SharedResourcesManager {
    INSTANCE;

    private static final String PASSWORD_SUFFIX = ".password";
    private static final String SSH_PASSWORD_SUFFIX = ".sshPassword";

    private final Properties secrets = new Properties();
    private boolean loading;

    private static Path getFile() {
        return AppPaths.getRoamingFile("shared-resources.settings");
    }

    /** Reads the stored passwords into the credential store. */
    public synchronized void loadSharedResourcesSettings() {
        Path file = getFile();
        if (file == null || !Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            secrets.load(reader);
        } catch (IOException e) {
            Logger.warn(e, "Could not read the shared resources settings");
            return;
        }
        loading = true;
        try {
            for (String key : secrets.stringPropertyNames()) {
                Credentials2 secret = decode(secrets.getProperty(key));
                if (key.endsWith(SSH_PASSWORD_SUFFIX)) {
                    ConnectionCredentialStore.INSTANCE.setSSHPassword(StringUtils.removeEnd(key, SSH_PASSWORD_SUFFIX), secret);
                } else if (key.endsWith(PASSWORD_SUFFIX)) {
                    ConnectionCredentialStore.INSTANCE.setPassword(StringUtils.removeEnd(key, PASSWORD_SUFFIX), secret);
                }
            }
        } finally {
            loading = false;
        }
    }

    /** Records a password that the credential store was given under the key, and writes the file. */
    synchronized void secretChanged(String key, Credentials2 secret) {
        if (loading) {
            return;
        }
        if (secret == null || secret.getEncrypted().length == 0) {
            if (secrets.remove(key) == null) {
                return;
            }
        } else {
            secrets.setProperty(key, encode(secret));
        }
        save();
    }

    private void save() {
        Path file = getFile();
        if (file == null) {
            return;
        }
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            secrets.store(writer, null);
        } catch (IOException e) {
            Logger.warn(e, "Could not write the shared resources settings");
        }
    }

    private static String encode(Credentials2 secret) {
        byte[] iv = secret.getIv();
        return (iv == null ? "" : Base64.getEncoder().encodeToString(iv)) + ":"
                + Base64.getEncoder().encodeToString(secret.getEncrypted());
    }

    private static Credentials2 decode(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) {
            return new Credentials2();
        }
        String ivText = text.substring(0, colon);
        return new Credentials2(Base64.getDecoder().decode(text.substring(colon + 1)),
                ivText.isEmpty() ? null : Base64.getDecoder().decode(ivText));
    }
}
