package t3.utils.ssh;

import app.utils.ssh.SshSettings;

/**
 * Something that carries SSH tunnel settings, such as a stored connection.
 */
public interface SshSettingsProvider {

    SshSettings getSshSettings();
}
