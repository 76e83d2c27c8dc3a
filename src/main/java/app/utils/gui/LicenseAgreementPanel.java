package app.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * Shows the product's licence agreement, read from the class path resource {@value #RESOURCE}, in
 * a read-only scrolling text.
 */
public final class LicenseAgreementPanel {
    static final String RESOURCE = "t3/eldanex/license-agreement.txt";
    private static final LicenseAgreementPanel INSTANCE = new LicenseAgreementPanel();
    private String agreement;

    private LicenseAgreementPanel() {
    }

    public static LicenseAgreementPanel getInstance() {
        return INSTANCE;
    }

    /** Adds the agreement text, spanning two columns of the parent's grid. */
    public void createContent(Composite parent) {
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.widthHint = 500;
        data.heightHint = 300;
        text.setLayoutData(data);
        text.setText(getAgreement());
    }

    private synchronized String getAgreement() {
        if (agreement == null) {
            try (InputStream in = LicenseAgreementPanel.class.getClassLoader().getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new IOException("resource " + RESOURCE + " is missing");
                }
                agreement = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Logger.error(e, "Could not read the license agreement");
                return "The license agreement could not be loaded.";
            }
        }
        return agreement;
    }
}
