/*
 * Toolbar listener that copies every license's display string from
 * LicenseRegistry.collectLicenses(false) to the clipboard, separated by blank lines; with no
 * licenses the copied text is empty.
 */
package t3.utils.gui.collection;

import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.license.LicenseInfo;
import app.utils.ClipboardUtils;
import t3.utils.gui.license.LicenseRegistry;

class LicenseInfoCopier extends SelectionAdapter {
    final AccountLicensePage owner;

    LicenseInfoCopier(AccountLicensePage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ClipboardUtils.copyText((String) LicenseRegistry.collectLicenses(false).stream()
                .map(LicenseInfo::getDisplayInfoString)
                .collect(Collectors.joining("\n\n")));
    }
}
