package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.common.license.pro.ProLicense;
import app.utils.AppInfo;
import app.utils.DocUrls;

/**
 * Opens the upgrade page from the link shown when the edition lacks Kerberos and LDAP authentication.
 */
class KerberosLinkListener extends SelectionAdapter {

    final AuthPanel panel;

    KerberosLinkListener(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(AppInfo.getLicense() instanceof ProLicense ? DocUrls.PRO_UPGRADE.getUrl() : DocUrls.UPGRADE.getUrl());
    }
}
