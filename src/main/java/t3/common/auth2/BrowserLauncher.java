/*
 * Hands a login URL to SWT's Program.launch, which opens it with the platform's associated
 * program.
 */
package t3.common.auth2;

import org.eclipse.swt.program.Program;

class BrowserLauncher {
    void launch(String loginUrl) {
        Program.launch(loginUrl);
    }
}
