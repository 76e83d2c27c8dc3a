/*
 * Builds and runs an SWT panel for editing a MongoDB connection's authentication settings. A mode
 * combo picks which page of a stack layout is shown: none, SCRAM, Kerberos, AWS, LDAP or X.509. A
 * database-visibility section and a licence warning banner sit below it. State is held twice: in
 * private model fields filled by loadSettings, and in the widgets. populateFields copies the
 * fields into the widgets, readFields copies the widgets back into the fields, and applyTo writes
 * only the fields into a MongoConnectionInfo, so readFields must run before applyTo for edits to
 * reach the connection. SSL and certificate state lives on a host object reached through
 * hostSupplier, which may yield null and is cast to ConnectionDialogHost.
 */
package t3.utils.connman;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.Supplier;

import t3.common.license.LicenseChecker;
import t3.common.license.pro.ProLicense;
import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.EditionFeature;
import app.utils.Platform;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.gui.AuthModeCombo;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import app.utils.gui.PopupFactory;
import app.utils.gui.WarningBanner;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.settings.PolicySettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Every auth page is built in the constructor whatever the mode, so each getter and setter below
 * can be called at any time while the panel is not disposed. Only the SCRAM setters check for
 * disposal first.
 */
public class AuthPanel extends Composite {
    // Auth Mode Combo
    AuthModeCombo authModeCombo;
    /**
     * Shown only while NONE or SHA1 is selected. onAuthModeChanged toggles both its visibility and
     * its GridData exclude flag, so that when it is hidden it also gives up its row.
     */
    Link securityLink;
    // Database Visibility Panel
    Composite dbVisibilityPanel;
    /**
     * Holds all six pages under a StackLayout; onAuthModeChanged chooses the visible one by
     * setting topControl.
     */
    Composite authStack;
    Composite noAuthPage;
    Composite scramAuthPage;
    Composite ldapAuthPage;
    Composite kerberosAuthPage;
    Composite x509AuthPage;
    Composite awsAuthPage;
    // SHA256 Auth Controls
    private Text authDbField;
    private Text scramUserField;
    Text scramPasswordField;
    // Kerberos Auth controls
    private Text kerberosUserField;
    Text kerberosPasswordField;
    // AWS Auth controls
    private Text awsAccessKeyField;
    Text awsSecretKeyField;
    Button sessionTokenCheck;
    private Label sessionTokenLabel;
    private Text sessionTokenField;
    // LDAP Auth controls
    private Text ldapUserField;
    Text ldapPasswordField;
    // Kerberos detail controls
    Button overrideDefaultsCheck;
    ToolBar serviceNameInfo;
    private Label serviceNameLabel;
    private Label realmLabel;
    private Label kdcLabel;
    private Text serviceNameField;
    private Text realmField;
    private Text kdcField;
    private Button canonicalizeCheck;
    // Database visibility controls
    private Label databasesLabel;
    Button manualDbCheck;
    private Text visibleDbsField;
    private Label visibleDbsLabel;
    Button allRolesDbCheck;
    Button authDbVisibleCheck;
    private final char nullChar = 0;
    /**
     * Final, so it must be assigned in the constructor; the platform check there picks it before
     * any page is built.
     */
    final char echoChar;
    /**
     * Read once per panel from policy; when true, every password-reveal button is disabled and its
     * tooltip gains a leading notice.
     */
    private final boolean passwordRevealDisabled = PolicySettings.isShowPasswordDisabled();
    /**
     * Model fields from here to otherFlag are the panel's stored state, separate from the widgets;
     * loadSettings fills them and readFields refreshes them from the widgets.
     */
    private AuthMechanism authMode = AuthMechanism.DEFAULT;
    private String authDb;
    private String userName;
    /**
     * Starts as an empty array rather than null, and readFields also resets it to an empty array,
     * so getPassword returns an empty array when no credentials were read.
     */
    private char[] password = new char[0];
    /**
     * populateFields shows this array, joined, in the visible-databases field, and readFields
     * refills it by splitting that field. applyTo passes it to setHosts.
     */
    private String[] hosts;
    private String kerberosServiceName;
    private String kerberosRealm;
    private String kerberosKdc;
    private boolean canonicalize;
    /**
     * populateFields and readFields treat this value as the AWS session token text, and applyTo
     * passes it to setQuickConnectShortcutName.
     */
    private String quickConnectName;
    /**
     * Mirrors allRolesDbCheck through populateFields and readFields, and is written to
     * setUseSecureSession by applyTo.
     */
    boolean otherFlag;
    /**
     * Mirrors authDbVisibleCheck through populateFields and readFields, and is written to
     * setUseSecureAuth by applyTo.
     */
    boolean manualFlag;
    /**
     * Every use calls get() and checks it for null before casting to ConnectionDialogHost; a
     * non-null value of another type would throw ClassCastException.
     */
    Supplier hostSupplier;
    private WarningBanner warningBanner;

    /**
     * Only the model fields are loaded here; the widgets stay empty on the no-auth page until
     * populateFields runs, as load does.
     */
    public AuthPanel(Composite parent, Supplier hostSupplier, Supplier authSupplier) {
        super(parent, 0);

        this.hostSupplier = hostSupplier;
        // The supplied object is cast to AuthSettings, and loadSettings calls its getters at once,
        // so a null result throws NullPointerException.
        loadSettings((AuthSettings) authSupplier.get());
        // Four columns: section rows use a label in column one and a control spanning the other
        // three.
        setLayout(GridLayoutBuilder.create().numColumns(4).equalWidth(false).margins(10, 10).spacing(
                    5, 5).extendedMargins(0, 0, 0, 0).build());
        this.createAuthModeSection(this);
        authStack = new Composite(this, SWT.NONE);
        authStack.setLayoutData(GridDataBuilder.create().span(4, 1).indent(0, 5).grab(true, true).build());
        StackLayout stackLayout = new StackLayout();
        authStack.setLayout(stackLayout);

        // echoChar must be set before createKerberosAuthPage reads it. If it were read while still
        // zero, the Kerberos password would be shown as plain text, since an SWT echo char of zero
        // means no masking.
        if (!Platform.isMac() && !Platform.isWindows()) {
            echoChar = '*';
        } else {
            echoChar = '\u25CF';
        }

        noAuthPage = createNoAuthPage(authStack);
        scramAuthPage = createScramAuthPage(authStack);
        kerberosAuthPage = createKerberosAuthPage(authStack);
        awsAuthPage = createAwsAuthPage(authStack);
        ldapAuthPage = createLdapAuthPage(authStack);
        x509AuthPage = createX509AuthPage(authStack);
        // The panel always starts on the empty page; populateFields later switches to the stored
        // mode through onAuthModeChanged.
        stackLayout.topControl = noAuthPage;
        // Created after authStack, so the banner sits below the pages in the grid. It stays hidden
        // until onAuthModeChanged finds a restricted mode.
        this.addWarningBanner(this);

        // Added last so it lays out below the banner; setDbSectionVisible casts this GridData when
        // hiding the section.
        dbVisibilityPanel = createDbVisibilitySection(this);
        dbVisibilityPanel.setLayoutData(GridDataBuilder.create().span(4, 1).build());

    }

    private void addWarningBanner(Composite composite) {
        // Created with an empty message; onAuthModeChanged sets the text and a link handler before
        // showing it.
        this.warningBanner = new WarningBanner(composite, "", IconName.Warning, null, 64);
        this.warningBanner.setVisible(false);
    }

    /**
     * Adds its label, combo, security link and separator directly to the given composite, using
     * its four-column grid, and returns that same composite rather than a new one.
     */
    public Composite createAuthModeSection(Composite composite) {
        new Label(composite, 0).setText("Authentication Mode:");
        List<AuthMechanism> authModes = List.of(AuthMechanism.NONE, AuthMechanism.SHA256, AuthMechanism.SHA1, AuthMechanism.X509, AuthMechanism.KERBEROS, AuthMechanism.LDAP, AuthMechanism.MONGODB_AWS);
        // Display names come from getDisplayNameWithLicenseRestriction, and onAuthModeChanged
        // checks the same text to decide whether to show the licence banner.
        authModeCombo = new AuthModeCombo(composite, authModes, AuthMechanism.NONE, AuthMechanism::getDisplayNameWithLicenseRestriction);
        authModeCombo.setLayoutData(GridDataBuilder.create().span(3, 1).grab(true, false).build());
        // Every selection change, including programmatic ones that notify listeners, runs
        // onAuthModeChanged to swap the page and carry credentials across.
        authModeCombo.addChangeListener((mode) -> {
            onAuthModeChanged();
        });
        securityLink = new Link(composite, 0);
        securityLink.setLayoutData(GridDataBuilder.create().span(4, 1).build());
        securityLink.setFont(FontUtils.getFontForDisplay(FontKind.SPECIAL_INFO_MESSAGE_FONT, Display.getCurrent()));
        securityLink.setText("You have chosen an authentication method which might make your MongoDB instance vulnerable to attacks.\nPlease refer to the <a>MongoDB Security Checklist</a> to help secure your database(s).");
        securityLink.addSelectionListener(new SecurityLinkListener(this));
        // The separator spans all four columns with a vertical indent of five pixels.
        WidgetUtils.addSeparator(composite, new Point(4, 1), new Point(0, 5));
        return composite;
    }

    /**
     * Shown for NONE; it holds no controls, so the stack area is blank in that mode.
     */
    private Composite createNoAuthPage(Composite composite) {
        Composite composite1 = new Composite(composite, 0);
        return composite1;
    }

    public Composite getNoAuthPage() {
        return noAuthPage;
    }

    /**
     * Shared by SHA1 and SHA256, so both modes read and write the same user, password and
     * authentication-database fields.
     */
    private Composite createScramAuthPage(Composite composite) {
        Composite composite1 = new Composite(composite, 0);
        composite1.setLayout(GridLayoutBuilder.create().numColumns(4).spacing(5, 5).build());
        new Label(composite1, 0).setText("User name:");
        scramUserField = (Text)WidgetFactory.TEXT.create(composite1);
        scramUserField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        new Label(composite1, 0).setText("Password:");
        // A nested two-column composite keeps the reveal toolbar on the same row as the password
        // field and aligned to its right.
        Composite ccomposite1 = new Composite(composite1, 0);
        ccomposite1.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        ccomposite1.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).spacing(0, 5).extendedMargins(0, 0, 0, 0).build());
        scramPasswordField = (Text)WidgetFactory.PASSWORD.create(ccomposite1);

        scramPasswordField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(1, 1).build());
        ToolBar toolBar = (ToolBar)WidgetFactory.TOOL_BAR.create(ccomposite1);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem button = new ToolItem(toolBar, 8);
        button.setImage(IconFactory.getImage(IconName.ShowPassword));
        // The listener receives this panel and the button; when policy disables reveal, the button
        // is disabled just below and cannot fire.
        button.addSelectionListener(new PasswordRevealListener(this, button));
        // Base tooltip text; with reveal disabled by policy it gains a leading notice before it is
        // attached to the toolbar.
        var s = "Passwords are encrypted for storage.\n\n" +
                "If you prefer we didn't store the password, leave this field blank.\n" +
                "You will then be prompted for a password when you attempt to connect to the server.";
        if (passwordRevealDisabled) {
            button.setEnabled(false);
            s = "The option to reveal passwords has been disabled in this installation.\n\n" + s;
        }
        WidgetUtils.setHelpTooltip(toolBar, s, 200);
        // Four empty labels fill one whole row of the four-column grid as vertical spacing before
        // the authentication-database row.
        new Label(composite1, 0);
        new Label(composite1, 0);
        new Label(composite1, 0);
        new Label(composite1, 0);
        new Label(composite1, 0).setText("Authentication DB:");
        authDbField = (Text)WidgetFactory.TEXT.create(composite1);
        authDbField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());

        // strip leading '$' characters
        authDbField.addModifyListener((e) -> {
            // Loops so that any run of leading '$' is removed: "$$admin" becomes "admin". setText
            // fires this listener once more, but that pass finds no '$', so modified stays false
            // and nothing repeats.
            var modified = false;
            var text = authDbField.getText();

            while (text.startsWith("$")) {
                text = text.substring(1);
                modified = true;
            }

            if (modified) {
                authDbField.setText(text);
            }

        });
        // An invisible label still takes its size in GridLayout, so it fills column one of the
        // hint row with that text's width and the hint starts under the field.
        var sMsg = new Label(composite1, 0);
        sMsg.setText("Authentication Mode:");
        sMsg.setVisible(false);
        sMsg = new Label(composite1, 0);
        sMsg.setText("The database where the user is defined");
        sMsg.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        return composite1;
    }

    public Composite getScramAuthPage() {
        return scramAuthPage;
    }

    /**
     * Skips the write once the field is disposed, so late calls after the panel is closed do
     * nothing.
     */
    public void setScramUser(String userName) {
        if (!WidgetUtils.isDisposed(scramUserField)) {
            this.scramUserField.setText(userName);
        }
    }

    public void setAuthDb(String authDb) {
        if (!WidgetUtils.isDisposed(authDbField)) {
            this.authDbField.setText(authDb);
        }
    }


    public void setScramPassword(char[] password) {
        if (!WidgetUtils.isDisposed(scramPasswordField)) {
            this.scramPasswordField.setTextChars(password);
        }
    }

    /**
     * User and database getters strip surrounding whitespace; the password getters return the
     * characters unchanged.
     */
    public String getScramUser() {
        return this.scramUserField.getText().strip();
    }

    public String getAuthDb() {
        return this.authDbField.getText().strip();
    }

    /**
     * onAuthModeChanged overwrites the array returned here with spaces once it has copied the
     * value to another page.
     */
    public char[] getScramPasswordChars() {
        return this.scramPasswordField.getTextChars();
    }


    /**
     * Kerberos page: user name, optional password, and override details that start hidden.
     */
    private Composite createKerberosAuthPage(Composite composite) {
        Composite composite1 = new Composite(composite, 0);
        composite1.setLayout(GridLayoutBuilder.create().numColumns(4).spacing(5, 5).build());
        new Label(composite1, 0).setText("User name:");
        kerberosUserField = (Text)WidgetFactory.TEXT.create(composite1);
        kerberosUserField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        // upper-case everything from the '@' on, keeping the caret position
        kerberosUserField.addModifyListener((e) -> {
            String newText = this.kerberosUserField.getText();
            String atCount = newText;
            int atPos = atCount.indexOf(64);
            if (atPos >= 0) {
                atCount = atCount.substring(0, atPos) + atCount.substring(atPos).toUpperCase();
            }

            // setText is called only when the text changed, and it fires this listener again; the
            // second pass finds the text already upper-cased and stops.
            if (!atCount.equals(newText)) {
                // setText moves the caret, so its position is saved from the selection start and
                // restored afterwards; the text length is unchanged, so the offset stays valid.
                int wr = this.kerberosUserField.getSelection().x;
                this.kerberosUserField.setText(atCount);
                this.kerberosUserField.setSelection(wr);
            }

        });
        new Label(composite1, 0).setText("Password (optional):");
        Composite composite2 = new Composite(composite1, 0);
        composite2.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        composite2.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).spacing(0, 5).extendedMargins(0, 0, 0, 0).build());
        // Unlike the other secret fields, this one is a plain text field masked by hand with
        // echoChar.
        kerberosPasswordField = (Text)WidgetFactory.TEXT.create(composite2);
        kerberosPasswordField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(1, 1).build());
        kerberosPasswordField.setEchoChar(echoChar);
        ToolBar toolBar = (ToolBar)WidgetFactory.TOOL_BAR.create(composite2);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem button = new ToolItem(toolBar, 8);
        button.setImage(IconFactory.getImage(IconName.ShowPassword));
        button.addSelectionListener(new KerberosPasswordRevealListener(this, button));
        var s = "In most cases, you won't have to provide the password when using Kerberos authentication.\n\n" +
                "However, in some cases, ExampleApp might have to request a Kerberos ticket in your name from the KDC.\n\n" +
                "Passwords are encrypted for storage.\n\n" +
                "If you preferred we didn't store the password, leave this field blank.\n" +
                "You will then be prompted for a password on demand.";
        if (passwordRevealDisabled) {
            button.setEnabled(false);
            s = "The option to reveal passwords has been disabled in this installation.\n\n" + s;
        }
        WidgetUtils.setHelpTooltip(toolBar, s, 200);
        // Another invisible width-holding label in column one, followed by three empty cells that
        // complete the spacer row.
        Label label = new Label(composite1, 0);
        label.setText("Authentication Mode:");
        label.setVisible(false);
        new Label(composite1, 0);
        new Label(composite1, 0);
        new Label(composite1, 0);
        // Spans the full row. populateFields sets this check and the details' visibility together,
        // from the stored Kerberos values.
        overrideDefaultsCheck = new Button(composite1, SWT.CHECK);
        overrideDefaultsCheck.setLayoutData(GridDataBuilder.create().span(4, 1).build());
        overrideDefaultsCheck.setText("Override default settings");
        overrideDefaultsCheck.addSelectionListener(new PreferenceContentProvider(this));
        serviceNameLabel = new Label(composite1, SWT.NONE);
        serviceNameLabel.setText("Service Name:");
        serviceNameField = (Text)WidgetFactory.TEXT.create(composite1);
        // Spans two columns so the info toolbar can take the fourth.
        serviceNameField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        serviceNameInfo = (ToolBar)WidgetFactory.TOOL_BAR.create(composite1);
        serviceNameInfo.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        WidgetUtils.setInfoTooltip(serviceNameInfo, "This is used when the service's name is different that the default 'mongodb'.");
        realmLabel = new Label(composite1, SWT.NONE);
        realmLabel.setText("REALM:");
        realmField = (Text)WidgetFactory.TEXT.create(composite1);
        realmField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        kdcLabel = new Label(composite1, SWT.NONE);
        kdcLabel.setText("KDC:");
        kdcField = (Text)WidgetFactory.TEXT.create(composite1);
        kdcField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        canonicalizeCheck = new Button(composite1, SWT.CHECK);
        canonicalizeCheck.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(4, 1).build());
        canonicalizeCheck.setText("Enable hostname canonicalization");
        // Details begin hidden, so a new Kerberos page shows only the user and password rows.
        setKerberosDetailsVisible(false);
        return composite1;
    }

    /**
     * Only toggles visibility, not GridData exclude, so hidden rows still keep their space in the
     * layout.
     */
    public void setKerberosDetailsVisible(boolean visible) {
        serviceNameLabel.setVisible(visible);
        serviceNameField.setVisible(visible);
        serviceNameInfo.setVisible(visible);
        realmLabel.setVisible(visible);
        realmField.setVisible(visible);
        kdcLabel.setVisible(visible);
        kdcField.setVisible(visible);
        canonicalizeCheck.setVisible(visible);
    }

    /**
     * Unlike the SCRAM setters, this and the other Kerberos, AWS and LDAP setters do not check for
     * disposal.
     */
    public void setKerberosUser(String userName) {
        this.kerberosUserField.setText(userName);
    }

    public void setKerberosPassword(char[] password) {
        this.kerberosPasswordField.setTextChars(password);
    }

    public void setKdc(String kdc) {
        this.kdcField.setText(kdc);
    }

    public void setRealm(String realm) {
        this.realmField.setText(realm);
    }

    public void setServiceName(String serviceName) {
        this.serviceNameField.setText(serviceName);
    }

    public void setOverrideDefaults(boolean override) {
        this.overrideDefaultsCheck.setSelection(override);
    }

    public void setCanonicalize(boolean canonicalize) {
        this.canonicalizeCheck.setSelection(canonicalize);
    }

    public String getRealm() {
        return this.realmField.getText().strip();
    }

    public String getServiceName() {
        return this.serviceNameField.getText().strip();
    }

    public String getKdc() {
        return this.kdcField.getText().strip();
    }

    public boolean isCanonicalize() {
        return this.canonicalizeCheck.getSelection();
    }


    public String getKerberosUser() {
        return this.kerberosUserField.getText().strip();
    }

    public char[] getKerberosPasswordChars() {
        return this.kerberosPasswordField.getTextChars();
    }

    public Composite getKerberosAuthPage() {
        return kerberosAuthPage;
    }


    /**
     * AWS page: access key, masked secret key with reveal button, and an optional session token
     * behind a check box.
     */
    private Composite createAwsAuthPage(Composite composite) {
        Composite composite1 = new Composite(composite, 0);
        composite1.setLayout(GridLayoutBuilder.create().numColumns(4).spacing(5, 5).build());
        new Label(composite1, 0).setText("Access Key ID:");
        awsAccessKeyField = (Text)WidgetFactory.TEXT.create(composite1);
        awsAccessKeyField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        new Label(composite1, 0).setText("Secret Access Key:");
        Composite composite2 = new Composite(composite1, 0);
        composite2.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        composite2.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).spacing(0, 5).extendedMargins(0, 0, 0, 0).build());
        awsSecretKeyField = (Text)WidgetFactory.PASSWORD.create(composite2);
        awsSecretKeyField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(1, 1).build());
        ToolBar toolBar = (ToolBar)WidgetFactory.TOOL_BAR.create(composite2);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem button = new ToolItem(toolBar, 8);
        button.setImage(IconFactory.getImage(IconName.ShowPassword));
        button.addSelectionListener(new BaseNode(this, button));
        String s = "Secret access keys are encrypted for storage.\n\n" +
                "If you prefer we didn't store the key, leave this field blank.\n" +
                "You will then be prompted for a secret key when you attempt to connect to the server.";
        if (passwordRevealDisabled) {
            button.setEnabled(false);
            s = "The option to reveal passwords has been disabled in this installation.\n\n" + s;
        }
        WidgetUtils.setHelpTooltip(toolBar, s, 200);
        // A full-width empty row separates the keys from the session-token option.
        addSpacer(composite1, 4);

        sessionTokenCheck = new Button(composite1, SWT.CHECK);
        sessionTokenCheck.setLayoutData(GridDataBuilder.create().span(4, 1).build());
        sessionTokenCheck.setText("Include session token");
        // The token row below starts hidden; populateFields shows it through
        // setSessionTokenVisible when the stored token is non-empty.
        sessionTokenCheck.addSelectionListener(new NodeContentProvider(this));

        sessionTokenLabel = new Label(composite1, 0);
        sessionTokenLabel.setText("Session Token (optional):");
        sessionTokenLabel.setVisible(false);
        sessionTokenField = (Text)WidgetFactory.TEXT.create(composite1);
        // Spans two of the three remaining columns, leaving the last cell empty.
        sessionTokenField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        sessionTokenField.setVisible(false);

        return composite1;
    }

    /**
     * Only the label and field are toggled; both stay in the layout while hidden.
     */
    protected void setSessionTokenVisible(boolean visible) {
        sessionTokenLabel.setVisible(visible);
        sessionTokenField.setVisible(visible);
    }

    /**
     * Fills cols grid cells with one empty label, giving a blank row when cols is the grid's full
     * width.
     */
    private void addSpacer(Composite parent, int cols) {
        Label label = new Label(parent, 0);
        label.setLayoutData(GridDataBuilder.create().span(cols, 1).build());
    }

    public String getAwsAccessKey() {
        return this.awsAccessKeyField.getText().strip();
    }

    public void setAwsAccessKey(String accessKey) {
        this.awsAccessKeyField.setText(accessKey);
    }

    public char[] getAwsSecretKeyChars() {
        return this.awsSecretKeyField.getTextChars();
    }

    public void setAwsSecretKey(char[] secretKey) {
        this.awsSecretKeyField.setTextChars(secretKey);
    }

    /**
     * Unlike the access key, the token is returned without stripping whitespace.
     */
    public String getSessionToken() {
        return this.sessionTokenField.getText();
    }

    public void setSessionToken(String token) {
        this.sessionTokenField.setText(token);
    }

    public boolean isIncludeSessionToken() {
        return this.sessionTokenCheck.getSelection();
    }

    public void setIncludeSessionToken(boolean include) {
        this.sessionTokenCheck.setSelection(include);
    }

    public Composite getAwsAuthPage() {
        return awsAuthPage;
    }

    /**
     * LDAP page, built the same way as the SCRAM page but without an authentication-database
     * field.
     */
    private Composite createLdapAuthPage(Composite parent) {
        Composite page = new Composite(parent, 0);
        page.setLayout(GridLayoutBuilder.create().numColumns(4).spacing(5, 5).build());
        new Label(page, 0).setText("User name:");
        ldapUserField = (Text)WidgetFactory.TEXT.create(page);
        ldapUserField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        new Label(page, 0).setText("Password:");
        Composite group = new Composite(page, 0);
        group.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        group.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).spacing(0, 5).extendedMargins(0, 0, 0, 0).build());
        ldapPasswordField = (Text)WidgetFactory.PASSWORD.create(group);
        ldapPasswordField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(1, 1).build());
        ToolBar toolbar = (ToolBar)WidgetFactory.TOOL_BAR.create(group);
        toolbar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem button = new ToolItem(toolbar, 8);
        button.setImage(IconFactory.getImage(IconName.ShowPassword));
        button.addSelectionListener(new LdapPasswordRevealListener(this, button));

        var s = "Passwords are encrypted for storage.\n\n" +
                "If you preferred we didn't store the password, leave this field blank.\n" +
                "You will then be prompted for a password when you attempt to connect to the server.";
        if (passwordRevealDisabled) {
            button.setEnabled(false);
            s = "The option to reveal passwords has been disabled in this installation.\n\n" + s;
        }
        WidgetUtils.setHelpTooltip(toolbar, s, 200);

        // An invisible label holds column-one width, and the empty labels after it pad out the
        // rest of the grid.
        Label hidden = new Label(page, 0);
        hidden.setText("Authentication Mode:");
        hidden.setVisible(false);
        Label label = new Label(page, 0);
        label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        new Label(page, 0).setText("");

        return page;
    }

    public char[] getLdapPasswordChars() {
        return this.ldapPasswordField.getTextChars();
    }

    public void setLdapPassword(char[] password) {
        this.ldapPasswordField.setTextChars(password);
    }

    public Composite getLdapAuthPage() {
        return ldapAuthPage;
    }


    public String getLdapUser() {
        return this.ldapUserField.getText().strip();
    }

    public void setLdapUser(String user) {
        this.ldapUserField.setText(user);
    }

    /**
     * Single-column page holding only an explanatory link; the listener receives this panel.
     */
    private Composite createX509AuthPage(Composite parent) {
        Composite page = new Composite(parent, 0);
        page.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
        Link link = new Link(page, 0);
        link.setLayoutData(GridDataBuilder.create().build());
        link.setText("X.509 Authentication requires SSL in order to work.\n\nBoth the Root CA Certificate as well as the Client Certificate are necessary.\n\nYou should set these in the <a>SSL tab</a>.\n");
        link.addSelectionListener(new DetailHeader(this));
        return page;
    }

    public Composite getX509AuthPage() {
        return x509AuthPage;
    }

    /**
     * Adds the link only when the current edition lacks the KERBEROS_AND_LDAP_AUTH feature;
     * otherwise it adds nothing.
     */
    private void addKerberosLink(Composite composite) {
        if (!AppInfo.getLicenseManager().getEdition().hasFeature(EditionFeature.KERBEROS_AND_LDAP_AUTH)) {
            Link link = new Link(composite, 0);
            link.setText("<a href=\"#internal-link\">I would like to authenticate using Kerberos (GSSAPI) or LDAP (PLAIN)</a>");
            link.setLayoutData(GridDataBuilder.create().span(4, 1).build());
            link.addSelectionListener(new KerberosLinkListener(this));
        }
    }

    /**
     * Visibility section: three check boxes in a two-column sub-grid, then a databases row and a
     * hint row in the four-column grid.
     */
    private Composite createDbVisibilitySection(Composite composite) {
        Composite compositeDb = new Composite(composite, 0);
        compositeDb.setLayout(GridLayoutBuilder.create().numColumns(4).build());
        WidgetUtils.addSeparator(compositeDb, new Point(4, 1), new Point(0, 5));
        Composite compositeCb = new Composite(compositeDb, 0);
        compositeCb.setLayoutData(GridDataBuilder.create().grab(true, false).span(4, 1).build());
        compositeCb.setLayout(PopupFactory.createGridLayout(2));
        authDbVisibleCheck = new Button(compositeCb, SWT.CHECK);
        authDbVisibleCheck.setText("Always show the authentication database of the user account");
        authDbVisibleCheck.setLayoutData(GridDataBuilder.create().span(2,1).build());
        authDbVisibleCheck.addSelectionListener(new AlwaysShowAuthDbListener(this));

        allRolesDbCheck = new Button(compositeCb, SWT.CHECK);
        allRolesDbCheck.setText("Always show all databases and collections defined in roles of the user account");
        allRolesDbCheck.setLayoutData(GridDataBuilder.create().span(2,1).build());
        allRolesDbCheck.addSelectionListener(new AllRolesListener(this));

        manualDbCheck = new Button(compositeCb, SWT.CHECK);
        manualDbCheck.setText("Manually list additional visible databases by their names");
        manualDbCheck.addSelectionListener(new ManualDbListener(this));
        // A text block whose trailing backslashes join lines and whose %n become line breaks;
        // format fills in the application name.
        var manualDbCheckTip = String.format("""
                Non-admin users typically are not authorized to list the names of the databases on the server.%n%n\
                In most cases, %s will discover the databases visible to these users automatically. However, in some cases \
                (e.g. when connecting to a secondary), such user information isn't available.%n%n\
                For these cases, you can manually specify the database names that should be visible to the user here.""", AppInfo.getName());
        WidgetUtils.addHelpTip(compositeCb, manualDbCheckTip, 450);

        // The label, field and hint below are shown or hidden together by setVisibleDbsVisible.
        databasesLabel = new Label(compositeDb, 0);
        databasesLabel.setText("Databases:");

        visibleDbsField = (Text)WidgetFactory.TEXT.create(compositeDb);
        visibleDbsField.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());

        new Label(compositeDb, 0);
        visibleDbsLabel = new Label(compositeDb, 0);
        visibleDbsLabel.setText("Databases visible for non-admin users (comma-separated)");
        visibleDbsLabel.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());
        return compositeDb;
    }

    /**
     * Changes only visibility, so the hidden rows keep their space inside the section.
     */
    private void setVisibleDbsVisible(boolean visible) {
        databasesLabel.setVisible(visible);
        visibleDbsField.setVisible(visible);
        visibleDbsLabel.setVisible(visible);
    }

    /**
     * Setting exclude and then laying out the parent lets a hidden section give up its space. When
     * shown, the database field follows manualDbCheck; when hidden, it is hidden too.
     */
    protected void setDbSectionVisible(boolean visible) {
        GridData gData = (GridData)dbVisibilityPanel.getLayoutData();
        gData.exclude = !visible;
        dbVisibilityPanel.getParent().layout(false);
        dbVisibilityPanel.setVisible(visible);

        if (visible) {
            setVisibleDbsVisible(this.manualDbCheck.getSelection());
        } else {
            setVisibleDbsVisible(false);
        }

    }

    /**
     * Returned raw; readFields splits it through MongoConnectionInfo.splitHosts only when
     * manualDbCheck is selected.
     */
    public String getVisibleDbs() {
        return this.visibleDbsField.getText();
    }

    public void setVisibleDbs(String visibleDbs) {
        this.visibleDbsField.setText(visibleDbs);
    }

    public void setManualDbSelected(boolean select) {
        this.manualDbCheck.setSelection(select);
    }

    public boolean isManualDbSelected() {
        return this.manualDbCheck.getSelection();
    }

    public void setAllRolesDbSelected(boolean select) {
        this.allRolesDbCheck.setSelection(select);
    }

    public boolean isAllRolesDbSelected() {
        return this.allRolesDbCheck.getSelection();
    }

    public boolean isAuthDbVisibleSelected() {
        return this.authDbVisibleCheck.getSelection();
    }

    public void setAuthDbVisibleSelected(boolean auth) {
        this.authDbVisibleCheck.setSelection(auth);
    }

    /**
     * Switches the visible page, carries credentials from the previous page, updates host SSL
     * state, and shows or hides the licence banner. Example: going from SHA256 to LDAP copies the
     * SCRAM user and password into the LDAP fields, then blanks the copied password array.
     */
    protected void onAuthModeChanged() {
        Composite page;
        StackLayout stackLayout = (StackLayout)authStack.getLayout();
        // The combo supplies both the previous and the current mode. The first switch reads the
        // page being left; modes without credentials, NONE and X509, leave user and password null.
        AuthMechanism oldAuthMode = (AuthMechanism)authModeCombo.getPreviousMode();
        AuthMechanism currentAuthMode = (AuthMechanism)authModeCombo.getSelected();
        boolean showSecurityLink = currentAuthMode == AuthMechanism.NONE || currentAuthMode == AuthMechanism.SHA1;
        ((GridData) this.securityLink.getLayoutData()).exclude = !showSecurityLink;
        this.securityLink.setVisible(showSecurityLink);
        String user = null;
        char[] password = null;
        // carry the credentials over from the previously selected page
        switch (oldAuthMode) {
            case SHA1:
            case SHA256:
                user = getScramUser();
                password = getScramPasswordChars();
                break;
            case KERBEROS:
                user = getKerberosUser();
                password = getKerberosPasswordChars();
                break;
            case LDAP:
                user = getLdapUser();
                password = getLdapPasswordChars();
                break;
            case MONGODB_AWS:
                user = getAwsAccessKey();
                password = getAwsSecretKeyChars();
                break;
        }

        // A null user or password means nothing is written, so the target page keeps what it
        // already had.
        switch (currentAuthMode) {
            case SHA1:
            case SHA256:
                page = getScramAuthPage();
                stackLayout.topControl = page;
                if (user != null) {
                    setScramUser(user);
                }

                if (password != null) {
                    setScramPassword(password);
                }

                break;
            case KERBEROS:
                page = getKerberosAuthPage();
                stackLayout.topControl = page;
                if (user != null) {
                    setKerberosUser(user);
                }

                if (password != null) {
                    setKerberosPassword(password);
                }

                break;
            case LDAP:
                page = getLdapAuthPage();
                stackLayout.topControl = page;
                if (user != null) {
                    setLdapUser(user);
                }

                if (password != null) {
                    setLdapPassword(password);
                }

                break;
            case MONGODB_AWS:
                page = getAwsAuthPage();
                stackLayout.topControl = page;
                if (user != null) {
                    setAwsAccessKey(user);
                }

                if (password != null) {
                    setAwsSecretKey(password);
                }
                break;
            case NONE:
                page = getNoAuthPage();
                stackLayout.topControl = page;
                break;
            case X509:
                page = getX509AuthPage();
                stackLayout.topControl = page;
                // Choosing X.509 turns SSL on in the host and asks it to refresh its SSL controls.
                if (hostSupplier.get() != null) {
                    ((ConnectionDialogHost) hostSupplier.get()).setSslEnabled(true);
                    ((ConnectionDialogHost) hostSupplier.get()).refreshSslState();
                }
                break;
            default:
                Logger.error("comboAuthenticationMode: index out of range");
        }

        // Runs after the setters have taken the characters, and overwrites the copied array with
        // spaces so the password does not linger in that array.
        if (password != null) {
            Arrays.fill(password, ' ');
        }

        // The database-visibility section is hidden only for NONE.
        this.setDbSectionVisible(currentAuthMode != AuthMechanism.NONE);
        // While X509 is selected, the client and CA certificate paths are disabled and SSL is
        // required. For other modes, the subject field is reset from the host's own subject name.
        if (hostSupplier.get() != null) {
            ((ConnectionDialogHost) hostSupplier.get()).setCertPathsEnabled(currentAuthMode != AuthMechanism.X509);
            ((ConnectionDialogHost) hostSupplier.get()).setCaPathEnabled(currentAuthMode != AuthMechanism.X509);
            ((ConnectionDialogHost) hostSupplier.get()).setSslRequired(currentAuthMode == AuthMechanism.X509);
            if (currentAuthMode != AuthMechanism.X509) {
                ((ConnectionDialogHost) hostSupplier.get()).setSubjectField(((ConnectionDialogHost) hostSupplier.get()).getSubjectName());
            }
        }
        // The banner appears only when the mode's licence-restricted display name contains this
        // fixed marker text; the trial link is offered only if LicenseChecker allows re-enabling.
        if(currentAuthMode.getDisplayNameWithLicenseRestriction().contains("Acme Client")){
            this.warningBanner.setVisible(true);
            LicenseChecker licenseChecker = new LicenseChecker();
            if(licenseChecker.canReenableTrial()){
                this.warningBanner.setMessage("You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method or <a href=\"enable-trial\">re-enable your free trial</a>.");
            }
            else {
                this.warningBanner.setMessage("You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method.");
            }
            // Dispatches on the clicked link's href text: the upgrade link opens one of two URLs
            // depending on the licence type. The trial link clears the trial-disabled flag and
            // reloads the licence; if a current TabOpener exists, it also reinitialises it,
            // refreshes the combo, hides the banner and refreshes the connection manager's tree
            // when a dialog is open.
            this.warningBanner.setLinkHandler((e) -> {
                switch(e.text) {
                    case "upgrade-ultimate":
                        var linkUrl = AppInfo.getLicense() instanceof ProLicense ?
                                DocUrls.PRO_UPGRADE.getUrl():
                                DocUrls.UPGRADE.getUrl();
                        Program.launch(linkUrl);
                        break;
                    case "enable-trial":
                        licenseChecker.setTrialDisabled(false);
                        AppInfo.reloadLicense();
                        TabOpener restoreTabOriginal = TabOpener.getCurrent();
                        if(restoreTabOriginal != null) {
                            restoreTabOriginal.reinitialize();
                            this.authModeCombo.refresh();
                            this.warningBanner.setVisible(false);
                            var connectionManager = ConnectionManager.getInstance();
                            if (connectionManager.getDialog() != null) connectionManager.getDialog().refreshTree();

                        }
                }

            });
        } else {
            this.warningBanner.setVisible(false);
        }

        // Both the panel and the stack are laid out again so the new top page, security link and
        // section visibility take effect.
        layout(true, true);
        authStack.layout(true, true);
    }

    /**
     * Only selects the combo entry; populateFields follows it with an explicit onAuthModeChanged
     * call.
     */
    public void setAuthMode(AuthMechanism authMode) {
        this.authModeCombo.select(authMode);
    }

    public boolean isManualFlag() {
        return manualFlag;
    }

    public void setManualFlag(boolean manualFlag) {
        this.manualFlag = manualFlag;
    }

    public boolean isOtherFlag() {
        return otherFlag;
    }

    public void setOtherFlag(boolean otherFlag) {
        this.otherFlag = otherFlag;
    }

    /**
     * Returns the model field, so it reflects the last loadSettings or readFields, not the current
     * combo selection.
     */
    public AuthMechanism getAuthMode() {
        return this.authMode;
    }

    /**
     * Returns the field's own array, not a copy.
     */
    public char[] getPassword() {
        return this.password;
    }

    /**
     * Uses only model fields and the host's certificate state, never the widgets, so edits appear
     * only after readFields. MONGODB_AWS always gets "$external" as its user database; other modes
     * use authDb.
     */
    public void applyTo(MongoConnectionInfo connection) {
        connection.setAuthMechanism(this.authMode);
        if (AuthMechanism.MONGODB_AWS.equals(this.authMode)) {
            connection.setUserDB("$external");
        } else {
            connection.setUserDB(this.authDb);
        }
        connection.setUsername(this.userName);
        connection.setKerberosRealm(this.kerberosRealm);
        connection.setKerberosKDC(this.kerberosKdc);
        connection.setKerberosServiceName(this.kerberosServiceName);
        connection.setKerberosHostnameCanonicalization(this.canonicalize);
        connection.setQuickConnectShortcutName(this.quickConnectName);
        // Certificate paths and the client-certificate password flag are copied only when a host
        // is present; without one they are left untouched on the connection.
        if (hostSupplier.get() != null) {
            connection.setClientCertPath(((ConnectionDialogHost) hostSupplier.get()).getClientCertPath());
            connection.setRootCACertPath(((ConnectionDialogHost) hostSupplier.get()).getRootCaPath());
            connection.setUseClientCertPassword(((ConnectionDialogHost) hostSupplier.get()).isUseClientCertPassword());
        }
        connection.setHosts(this.hosts);
        connection.setUseSecureSession(this.isOtherFlag());
        connection.setUseSecureAuth(this.isManualFlag());
    }

    /**
     * The mode is selected and its page shown first, then the stored user and password are written
     * into every credential page. That way a later mode switch finds them already filled.
     */
    public void populateFields() {
        setAuthMode(authMode);
        onAuthModeChanged();
        // authDb is written only for the SCRAM modes.
        if (AuthMechanism.SHA256.equals(authMode) || AuthMechanism.SHA1.equals(authMode)) {
            setAuthDb(this.authDb);
        }
        setScramUser(this.userName);
        setScramPassword(this.password);
        setLdapUser(this.userName);
        setLdapPassword(this.password);
        setKerberosUser(this.userName);
        setKerberosPassword(this.password);
        setAwsAccessKey(this.userName);
        // The AWS secret key is filled from the stored password.
        setAwsSecretKey(this.password);
        // The session-token check and row are set only when a host is present, but the token text
        // below is written in every case.
        if (hostSupplier.get() != null) {
            setIncludeSessionToken(!Strings.isNullOrEmpty(this.quickConnectName));
            setSessionTokenVisible(isIncludeSessionToken());
        }

        setSessionToken(Strings.nullToEmpty(this.quickConnectName));
        // Details are shown if realm or KDC is non-empty, the service name is empty or differs
        // from the default, or canonicalize is on. Example: empty realm and KDC, default service
        // name and canonicalize off make every test false, so details stay hidden.
        if (!Strings.isNullOrEmpty(this.kerberosRealm) || !Strings.isNullOrEmpty(this.kerberosKdc) || Strings.isNullOrEmpty(this.kerberosServiceName) || !Objects.equals(this.kerberosServiceName, MongoConnectionInfo.getDefaultAuthSourceName()) || this.canonicalize) {
            setOverrideDefaults(true);
            setKerberosDetailsVisible(true);
        } else {
            setOverrideDefaults(false);
            setKerberosDetailsVisible(false);
        }

        setKdc(kerberosKdc);
        setRealm(kerberosRealm);
        setServiceName(kerberosServiceName);
        setCanonicalize(canonicalize);
        // The stored array is joined for display, and a non-empty array turns manualDbCheck on.
        setVisibleDbs(MongoConnectionInfo.joinArray(getHosts()));
        setManualDbSelected(getHosts().length > 0);
        setAllRolesDbSelected(isOtherFlag());
        setAuthDbVisibleSelected(isManualFlag());
        // Runs last so the database field's visibility follows the manualDbCheck state just set.
        setDbSectionVisible(!getAuthMode().equals(AuthMechanism.NONE));
    }

    public String [] getHosts() {
        return this.hosts;

    }

    /**
     * Copies every value from the settings into model fields without touching widgets; the
     * password array is kept as the same reference.
     */
    public void loadSettings(AuthSettings info) {

        this.authMode = info.getAuthMechanism();
        this.authDb = info.getAuthDb();
        this.userName = info.getUserName();
        this.password = info.getPassword();
        this.kerberosKdc = info.getKerberosKdc();
        this.kerberosRealm = info.getKerberosRealm();
        this.kerberosServiceName = info.getKerberosServiceName();
        this.canonicalize = info.isKerberosHostnameCanonicalization();
        this.quickConnectName = info.getQuickConnectShortcutName();
        this.hosts = info.getHosts();
        this.manualFlag = info.isUseSecureAuth();
        this.otherFlag = info.isUseSecureSession();

    }

    /**
     * Credentials are cleared first, so modes without them store an empty user, empty database and
     * empty password array. Kerberos details are read whatever the mode is.
     */
    public void readFields() {
        this.userName = "";
        this.authDb = "";
        this.password = new char[0];
        this.kerberosRealm = getRealm();
        this.kerberosKdc = getKdc();
        this.kerberosServiceName = getServiceName();
        this.canonicalize = isCanonicalize();
        this.authMode = (AuthMechanism)authModeCombo.getSelected();
        // quickConnectName changes only in the MONGODB_AWS branch; in every other mode it keeps
        // its earlier value. X509 takes its user name from the host when one is present, with null
        // turned into "".
        switch (this.authMode) {

            case SHA1, SHA256:
                this.authDb = this.getAuthDb();
                this.userName = getScramUser();
                this.password = getScramPasswordChars();
                break;
            case KERBEROS:
                this.userName = getKerberosUser();
                this.password = getKerberosPasswordChars();
                break;
            case LDAP:
                this.userName = getLdapUser();
                this.password = getLdapPasswordChars();
                break;
            case MONGODB_AWS:
                this.userName = getAwsAccessKey();
                this.password = getAwsSecretKeyChars();
                if (isIncludeSessionToken()) {
                    this.quickConnectName = getSessionToken();
                } else {
                    this.quickConnectName = null;
                }
                break;
            case X509:
                if (hostSupplier.get() != null) {
                    this.userName = Strings.nullToEmpty(((ConnectionDialogHost) hostSupplier.get()).getX509UserName());
                }
        }

        // The database list is kept only when manualDbCheck is selected; otherwise it becomes an
        // empty array.
        if (isManualDbSelected()) {
            this.hosts = MongoConnectionInfo.splitHosts(getVisibleDbs());
        } else {
            this.hosts = new String[0];
        }

        // The two check boxes feed the flags that applyTo writes as the secure-session and
        // secure-auth settings.
        setOtherFlag(isAllRolesDbSelected());
        setManualFlag(isAuthDbVisibleSelected());


    }

    /**
     * A null argument falls back to a fresh AuthSettings, and the loaded values are then pushed
     * into the widgets.
     */
    public void load(AuthSettings x509LocationSettings) {
        loadSettings(x509LocationSettings != null ? x509LocationSettings : new AuthSettings());
        populateFields();
    }




}
