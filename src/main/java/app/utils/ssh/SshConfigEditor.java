/*
 * An SWT composite that edits one SshConfig through FieldController bindings. All widgets are
 * built once in the constructor and reach the current config through this::getConfig. Because of
 * that, setConfig only swaps the target object and calls refresh. refresh reloads the widget
 * values, shows the inputs for the selected auth mode, and enables controls according to the
 * tunnel flag. At run time, the tunnel checkbox and the not-protected checkbox control which
 * inputs are enabled, and the auth-mode header controls which inputs are visible.
 */
package app.utils.ssh;

import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.FieldController;
import t3.utils.connman.errors.ConnectOptions;
import app.utils.gui.CheckBoxField;
import app.utils.gui.EnumLabelField;
import app.utils.gui.FilePathField;
import app.utils.gui.FormField;
import app.utils.gui.PasswordField;
import app.utils.gui.WidgetFactory;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.settings.PolicySettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class SshConfigEditor extends Composite {
	
	protected final WidgetFactory builder = new WidgetFactory();
	/**
	 * Never null: setConfig replaces null with a new SshConfig.
	 */
	protected SshConfig config = new SshConfig();
	
	// General
	protected final FieldController tunnelField = new FieldController(Boolean.class, SshConfig::setTunnelEnabled, SshConfig::isTunnelEnabled, "&Use SSH tunnel to connect");
	protected final FieldController addressField = new FieldController(ConnectOptions.class, SshConfig::setAddress, SshConfig::getAddress, "SSH Address:");
	protected final FieldController userField = new FieldController(String.class, SshConfig::setUsername, SshConfig::getUsername, "SSH User name:");	
	protected final FieldController authModeField = new FieldController(SshAuthMode.class, SshConfig::setAuthMode, SshConfig::getAuthMode, "SSH Auth Mode:");
		
	// SSH (password auth)
	protected final FieldController passwordField = new FieldController(Credentials2.class, SshConfig::setPassword, SshConfig::getPassword, "SSH Password:");
	
	// SSH (key auth) 
	protected final FieldController passphraseField = new FieldController(Credentials2.class, SshConfig::setPassphrase, SshConfig::getPassphrase, "Passphrase:");
	protected final FieldController privateKeyField = new FieldController(String.class, SshConfig::setPrivateKeyPath, SshConfig::getPrivateKeyPath, "Private Key:");
	/**
	 * The checkbox shows the inverse of privateKeyUsePassword. Ticking it stores false, and a
	 * config with privateKeyUsePassword true shows the box unticked.
	 */
	protected final FieldController notProtectedField = new FieldController(Boolean.class, (c,b)->((SshConfig) c).setPrivateKeyUsePassword(!(Boolean) b), c->!((SshConfig) c).isPrivateKeyUsePassword(), "My private key is not protected by a passphrase");		
	
	protected CheckBoxField tunnelCheck;
	protected FormField addressInput;
	protected FormField userInput;
	
	protected EnumLabelField<SshAuthMode> authModeInput;
	
	protected PasswordField passwordInput;

	protected FilePathField privateKeyInput;
	protected PasswordField passphraseInput;		
	protected CheckBoxField notProtectedCheck;	
	
	public SshConfigEditor(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().build());					
		
		buildControls(this);
	}
	
	protected void buildControls(Composite parent) {
		var container = createContainer(parent);
		
		this.tunnelCheck = new CheckBoxField(container, tunnelField, this::getConfig);
		// Toggling the tunnel checkbox enables or disables every other input through
		// setControlsEnabled.
		tunnelCheck.addValueListener(this::setControlsEnabled);
		tunnelCheck.setTextVisible(false);
		
		addSpacer(container);
		
		this.addressInput = builder.createWidget(container, addressField, this::getConfig);
		this.userInput = builder.createWidget(container, userField, this::getConfig);				
		 
		// Choosing an auth mode calls updateVisibility, which swaps the password input for the key
		// inputs.
		this.authModeInput = new DetailHeader(this, container, authModeField, this::getConfig);				
		authModeInput.addListener(this::updateVisibility);
		
		// Both auth groups are always created, so every input field is non-null. Only their
		// visibility changes with the mode.
		this.addAuthFields(container, SshAuthMode.PASSWORD);
		this.addAuthFields(container, SshAuthMode.PRIVATE_KEY);
	}

	protected void addSpacer(Composite parent) {
		// An empty label spanning both grid columns, which leaves a blank row.
		new Label(parent, SWT.NONE).setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(2, 1).build());
	}
	
	protected Composite createContainer(Composite parent) {
		var container = new Composite(parent, SWT.NONE);
		container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		container.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 5).extendedMargins(0, 0, 0, 0).build());
		return container;
	}
	
	/**
	 * Note the conditional visibilities are as follows:
	 * 
	 * Password mode: passwordInput
	 * Private key mode: privateKeyInput, passphraseInput, notProtectedCheck
	 */
	private void addAuthFields(Composite parent, SshAuthMode mode) {

		String text = """
				Passwords are encrypted for storage.

				If you preferred we didn't store the password, leave this field blank. You will then be prompted for a password when you attempt to connect to the server.""";

		// When password reveal is disabled by policy, a notice is put in front of the shared help
		// text.
		if (PolicySettings.isShowPasswordDisabled()) {
			text = """
					The option to reveal passwords has been disabled in this installation.

					"""+text;
		}

		switch(mode) {
		case PASSWORD: {
			
			this.passwordInput = new PasswordField(parent, passwordField, this::getConfig);
			
			WidgetUtils.setHelpText(passwordInput.getToolBar(), text);
			
			break;
		}
		case PRIVATE_KEY: {			
			
			// PrivateKeyField receives this editor as well as the parent container.
			this.privateKeyInput = new PrivateKeyField(this, parent, privateKeyField, this::getConfig);
			WidgetUtils.setHelpText(privateKeyInput.getToolBar(), 
					"""
					Supported formats: OpenSSH PEM and PuTTY PPK

					The path to the private key will be stored, not its contents.""");
			
			this.passphraseInput = new PasswordField(parent, passphraseField, this::getConfig);						
			// The passphrase input gets the same storage help text as the SSH password input.
			WidgetUtils.setHelpText(passphraseInput.getToolBar(), text);		
			
			this.notProtectedCheck = new CheckBoxField(parent, notProtectedField, this::getConfig);
			// Ticking not-protected disables and clears the passphrase input.
			this.notProtectedCheck.addValueListener(this::onNotProtectedChanged);
			
			break;
		}
		// Any other mode adds no inputs.
		default:break;		
		}
	}
	
	/**
	 * Relies on buildControls having created every input, because none of them is null-checked
	 * here.
	 */
	protected void setControlsEnabled(boolean enabled) {
		addressInput.setEnabled(enabled);
		userInput.setEnabled(enabled);
		authModeInput.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
		privateKeyInput.setEnabled(enabled);
		notProtectedCheck.setEnabled(enabled);
		// The passphrase input is enabled only when the tunnel is on and not-protected is
		// unticked. For example, with the tunnel on and the box ticked, it stays disabled.
		passphraseInput.setEnabled(!notProtectedCheck.isChecked() && enabled);
	}
	
	/**
	 * Fields that are visible only in private key mode.
	 */
	private Stream<FormField> authFields() {
		return Stream.of(
				passphraseInput,
				privateKeyInput,
				notProtectedCheck);
	}
	
	/**
	 * Configures visible fields based on given mode.
	 * @param mode selected mode.
	 */
	protected void updateVisibility(SshAuthMode mode) {		
		
		// A null or other mode sets both flags false and hides every auth input.
		var privateKey = SshAuthMode.PRIVATE_KEY.equals(mode);
		var password = SshAuthMode.PASSWORD.equals(mode);
				
		authFields().forEach(c->c.setVisible(privateKey));
		passwordInput.setVisible(password);		
		
		// Each distinct parent composite is laid out once after the visibility change, so the
		// hidden controls release their space.
		Stream.concat(authFields().flatMap(FormField::controls),
				passwordInput.controls())
			.map(Control::getParent)
			.distinct()
			.forEach(Composite::layout);	
		
		// Lays out the enclosing parent, passing true for both arguments, so the size change
		// spreads beyond this editor.
		this.getParent().layout(true, true);
	}		
	
	Stream<FormField> allFields(){
		return Stream.of(
				tunnelCheck,
				addressInput,
				userInput,
				authModeInput,
				passwordInput,
				passphraseInput,
				privateKeyInput,					
				notProtectedCheck);
	}
	
	public void refresh() {		
		// Values are loaded first. Visibility and enabled state then follow the config's auth mode
		// and tunnel flag.
		allFields().forEach(FormField::activate);
		updateVisibility(config.getAuthMode());
		setControlsEnabled(config.isTunnelEnabled());
	}	
		
	private void onNotProtectedChanged(boolean checked) {		
		// Checking the box disables the passphrase input and clears its text. Unchecking only
		// re-enables it.
		this.passphraseInput.setEnabled(!checked);
		if(checked) {
			passphraseInput.clearText();
		}
	}
	
	public SshConfig getConfig() {
		return config;
	}
	
	public void setConfig(SshConfig config) {
		this.config = config!=null ? config : new SshConfig();
		refresh();
	}		
	
	public void reset() {
		// Each field commits its value before the config is cleared.
		allFields().forEach(FormField::commitValue);
		config.clear();
	}			

	public boolean isTunnelEnabled(){
		// Reads the checkbox widget's current state, not the stored config value.
		return tunnelCheck.isChecked();
	}		
}
