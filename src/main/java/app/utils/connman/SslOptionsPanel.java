package app.utils.connman;

import com.google.common.base.Strings;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.security.auth.x500.X500Principal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionDialogHost;
import t3.utils.connman.version.ConnectionSettings;
import t3.utils.ssl.CertificatePreference;
import t3.utils.widgets.WidgetUtils;

/**
 * The SSL tab of the connection dialog: whether SSL is used, the CA file, the client certificate
 * and key with the key's passphrase, hostname checking and the SNI host name. It is the host that
 * the authentication panel turns SSL on in and takes the X.509 certificates from.
 */
class SslOptionsPanel extends Composite implements ConnectionDialogHost {

    private final Supplier<Boolean> sshEnabled;
    private final Supplier<AuthMechanism> authMode;

    Button useSslButton;
    Button sniButton;
    Text sniHostText;
    private Text caFileText;
    private Text clientCertText;
    private Text clientKeyText;
    private Text passphraseText;
    private Text subjectText;
    private Button invalidHostnamesButton;

    private boolean sslEnabled;
    private CertificatePreference sslMode;
    private String caFile = "";
    private String clientCertificate = "";
    private String clientKey = "";
    private char[] passphrase = new char[0];
    private boolean invalidHostnameAllowed;

    SslOptionsPanel(Composite parent, Supplier<Boolean> sshEnabled, Supplier<AuthMechanism> authMode) {
        super(parent, SWT.NONE);
        this.sshEnabled = sshEnabled;
        this.authMode = authMode;
        setLayout(new GridLayout(3, false));

        useSslButton = new Button(this, SWT.CHECK);
        useSslButton.setText("Use SSL protocol to connect");
        useSslButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        useSslButton.addListener(SWT.Selection, event -> updateState(isActive()));
        useSslButton.addSelectionListener(new UpdateEnabledListener(this));

        caFileText = createFileRow("Root CA file:");
        clientCertText = createFileRow("Client certificate file:");
        clientKeyText = createFileRow("Client key file:");

        new Label(this, SWT.NONE).setText("Passphrase:");
        passphraseText = new Text(this, SWT.BORDER | SWT.PASSWORD);
        passphraseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(this, SWT.NONE).setText("Certificate subject:");
        subjectText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        subjectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        invalidHostnamesButton = new Button(this, SWT.CHECK);
        invalidHostnamesButton.setText("Allow invalid hostnames");
        invalidHostnamesButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        sniButton = new Button(this, SWT.CHECK);
        sniButton.setText("Use SNI host name:");
        sniButton.addSelectionListener(new UpdateEnabledListener(this));
        sniHostText = new Text(this, SWT.BORDER);
        sniHostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        updateState(false);
    }

    private Text createFileRow(String label) {
        new Label(this, SWT.NONE).setText(label);
        final Text text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, event -> {
            final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            dialog.setFileName(text.getText());
            final String path = dialog.open();
            if (path != null) {
                text.setText(path);
            }
        });
        return text;
    }

    /**
     * Whether SSL is chosen, so that its options apply.
     */
    boolean isActive() {
        return !WidgetUtils.isDisposed(useSslButton) && useSslButton.getSelection();
    }

    /**
     * Enables the SSL options only while SSL is chosen.
     */
    void updateState(boolean active) {
        if (WidgetUtils.isDisposed(useSslButton)) {
            return;
        }
        for (final var control : new Control[] {caFileText, clientCertText, clientKeyText,
                passphraseText, invalidHostnamesButton, sniButton}) {
            control.setEnabled(active);
        }
        for (final var child : getChildren()) {
            if (child instanceof Button button && (button.getStyle() & SWT.PUSH) != 0) {
                button.setEnabled(active);
            }
        }
        sniHostText.setEnabled(active && sniButton.getSelection());
        useSslButton.setToolTipText(active && Boolean.TRUE.equals(sshEnabled.get())
                ? "The SSL connection is made through the SSH tunnel." : null);
    }

    void load(ConnectionSettings settings) {
        sslEnabled = settings.isEnabled();
        sslMode = settings.getAuth();
        caFile = Strings.nullToEmpty(settings.getUser());
        clientCertificate = Strings.nullToEmpty(settings.getHost());
        invalidHostnameAllowed = settings.isVerbose();
        passphrase = settings.getKey() == null ? new char[0] : settings.getKey().clone();

        useSslButton.setSelection(sslEnabled);
        caFileText.setText(caFile);
        clientCertText.setText(clientCertificate);
        clientKeyText.setText(clientKey);
        passphraseText.setText(new String(passphrase));
        invalidHostnamesButton.setSelection(invalidHostnameAllowed);
        updateState(sslEnabled);
    }

    /**
     * Takes the entered values. X.509 authentication needs a client certificate over SSL.
     */
    void readFields() {
        sslEnabled = useSslButton.getSelection();
        caFile = caFileText.getText().strip();
        clientCertificate = clientCertText.getText().strip();
        clientKey = clientKeyText.getText().strip();
        Arrays.fill(passphrase, ' ');
        passphrase = passphraseText.getText().toCharArray();
        invalidHostnameAllowed = invalidHostnamesButton.getSelection();
        if (authMode.get() == AuthMechanism.X509 && (!sslEnabled || clientCertificate.isEmpty())) {
            throw new IllegalArgumentException("X.509 authentication needs SSL and a client certificate file.");
        }
    }

    boolean isSslEnabled() {
        return sslEnabled;
    }

    @Override
    public void setSslEnabled(boolean enabled) {
        useSslButton.setSelection(enabled);
    }

    @Override
    public void refreshSslState() {
        updateState(isActive());
    }

    /** While required, SSL stays chosen and cannot be turned off. */
    @Override
    public void setSslRequired(boolean required) {
        if (required) {
            useSslButton.setSelection(true);
        }
        useSslButton.setEnabled(!required);
        updateState(isActive());
    }

    /** Disabled paths are the ones a mode needs, so they are marked as required. */
    @Override
    public void setCertPathsEnabled(boolean enabled) {
        String message = enabled ? "" : "Required for X.509 authentication";
        clientCertText.setMessage(message);
        clientKeyText.setMessage(message);
    }

    /** A required root CA is read from its file. */
    @Override
    public void setCaPathEnabled(boolean enabled) {
        caFileText.setMessage(enabled ? "" : "Required for X.509 authentication");
        if (!enabled) {
            sslMode = CertificatePreference.FROM_FILE;
        }
    }

    /** The subject of the client certificate file, in RFC 2253 form; empty when it cannot be read. */
    @Override
    public String getSubjectName() {
        final String path = clientCertText.getText().strip();
        if (path.isEmpty()) {
            return "";
        }
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
        } catch (Exception e) {
            Logger.debug(e, "Could not read the client certificate " + path);
            return "";
        }
    }

    @Override
    public void setSubjectField(String subject) {
        subjectText.setText(Strings.nullToEmpty(subject));
    }

    @Override
    public String getClientCertPath() {
        return clientCertificate;
    }

    @Override
    public String getRootCaPath() {
        return caFile;
    }

    @Override
    public boolean isUseClientCertPassword() {
        return passphrase.length > 0;
    }

    @Override
    public char[] getClientCertPassword() {
        return passphraseText.getText().toCharArray();
    }

    /** X.509 users are named by their certificate's subject, as shown, else as read from the file. */
    @Override
    public String getX509UserName() {
        final String shown = subjectText.getText();
        return shown.isEmpty() ? getSubjectName() : shown;
    }

    CertificatePreference getSslMode() {
        return sslMode;
    }

    String getCaFile() {
        return caFile;
    }

    boolean isInvalidHostnameAllowed() {
        return invalidHostnameAllowed;
    }

    String getClientCertificate() {
        return clientCertificate;
    }

    String getClientKey() {
        return clientKey;
    }

    char[] getPassphrase() {
        return passphrase;
    }
}
