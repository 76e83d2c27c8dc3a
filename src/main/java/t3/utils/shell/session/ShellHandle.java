/*
 * Cleanup callback returned by writeDecryptedCertificate; start closes it after the shell
 * launches, or when the launch fails.
 */
package t3.utils.shell.session;

import java.io.IOException;

public interface ShellHandle {
    void close() throws IOException;
}
