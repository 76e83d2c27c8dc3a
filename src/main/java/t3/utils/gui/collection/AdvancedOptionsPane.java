/*
 * Builds a scrollable preferences page with three groups: a global network proxy (on/off,
 * protocol, host, port), the proxy used for licensing and sharing services (network, system or
 * direct, plus Basic-auth credentials and a connectivity test with an error banner), and single
 * sign-on (on/off plus domain and a validity check). Widgets are filled from the AppSettings
 * singleton while being built and again in loadValues. validateAndSave reads them back into an
 * AppSettings: the live instance through validate(), or a copy for the two background checks. Each
 * check runs off a modal Cancel dialog, and a shared waiting flag decides whether its result is
 * still reported.
 */
package t3.utils.gui.collection;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.license.client.LicenseApiClient;
import t3.common.net.proxy.ConnectionSettings;
import t3.common.net.proxy.ProxyMode;
import app.utils.AppInfo;
import app.utils.ErrorTextFormatter;
import app.utils.FutureCallbacks;
import app.utils.Platform;
import t3.utils.gui.dialogs.CustomMessageDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.ErrorDetailsDialog;
import t3.utils.gui.preferences.InfoLabel;
import t3.utils.gui.preferences.MessageLevel;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ProxyModeOption;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.ImageBuilder;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.crypto.passwords.Credentials2;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Each group is built by its own method, and createContents calls them in page order before
 * loadValues, which needs widgets from all three groups.
 */
public class AdvancedOptionsPane extends PreferencePageBase {
	/**
	 * Kept after createContents so the background-check callbacks have a shell to parent dialogs
	 * on and a widget whose liveness they test.
	 */
	private ScrolledComposite scrollComposite;

	public AdvancedOptionsPane(Composite parent) {
		super(parent);
	}

	private Combo protocolCombo;

	private Text hostText;

	private Text portText;

	private Text usernameText;

	private Text passwordText;

	/**
	 * This field, systemProxyButton and enableProxyCheck are package-private rather than private,
	 * so other classes in this package can reach them.
	 */
	Button networkProxyButton;

	/**
	 * A ProxyModeOption rather than a Button, so it is read and set through isSelected and
	 * setSelected, and selectProxyMode takes an Object to accept it alongside the two radios.
	 */
	private ProxyModeOption directButton;

	Button systemProxyButton;

	Button enableProxyCheck;

	private Button testButton;

	private Button ssoCheck;

	private Text domainText;

	private Button checkSsoButton;

	/**
	 * The banner's GridData is kept so setErrorVisible can flip its exclude flag, which removes
	 * the banner from the layout instead of leaving an empty gap.
	 */
	private Composite errorComposite;
	private GridData errorLayoutData;

	@Override
	protected void createContents(Composite parent) {
		// Only a vertical bar is requested; with setExpandHorizontal the content is stretched to
		// the viewport width instead of scrolling sideways.
		ScrolledComposite scrolledComposite1 = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite1.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		scrollComposite = scrolledComposite1;

		Composite contents = new Composite(scrolledComposite1, SWT.NONE);
		contents.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(-1, 10).build());
		contents.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		buildProxyGroup(contents);
		WidgetUtils.addSeparator(contents);
		buildAuthGroup(contents);
		WidgetUtils.addSeparator(contents);
		buildSsoGroup(contents);

		scrolledComposite1.setContent(contents);
		scrolledComposite1.setExpandHorizontal(true);
		scrolledComposite1.setExpandVertical(true);
		// The minimum height is the content's preferred height, so the vertical bar appears once
		// the viewport is shorter than the three groups.
		scrolledComposite1.setMinSize(contents.getSize().x, contents.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

		// The banner starts hidden and only testConnectivity shows it; loadValues comes last
		// because it sets widgets created by every build method.
		setErrorVisible(false);
		loadValues();
	}

	private void buildProxyGroup(Composite parent) {
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 5).extendedMargins(0, 0, 0, 10).build());
		topComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		// header
		Composite headerPaneBottom = new Composite(topComposite, SWT.NONE);
		headerPaneBottom.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
		headerPaneBottom.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		// Each add call receives a supplier that creates a control and returns its visible text
		// paired with that control; the same pattern is used for every label, check box and radio
		// on the page.
		add(() -> {
			var nameLabel = new Label(headerPaneBottom, SWT.NONE);
			nameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			String s = "Proxy for network access";
			nameLabel.setText(s);
			return Pair.create(s, nameLabel);
		});

		Composite mainPane = new Composite(topComposite, SWT.NONE);
		mainPane.setLayout(GridLayoutBuilder.create().spacing(-1, 0).margins(0, 0).build());
		mainPane.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Composite infoComposite = new Composite(mainPane, SWT.NONE);
		infoComposite.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
		infoComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		InfoLabel infoLabel = new InfoLabel(
				infoComposite,
				"Please note that in some cases the HTTP proxy configuration will not enable " +
						AppInfo.getName() +
						"'s IntelliShell to connect through the given proxy, " +
						"since the underlying MongoDB Shell does not support HTTP proxy connections.",
				MessageLevel.WARNING);
		// The warning label supplies its own text-and-control pair, in the same form as the
		// lambdas.
		add(infoLabel::getSearchEntry);

		Composite proxyEnablePane = new Composite(mainPane, SWT.NONE);
		proxyEnablePane.setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.numColumns(2)
				.margins(5, 5)
				.build());
		proxyEnablePane.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		add(() -> {
			enableProxyCheck = new Button(proxyEnablePane, SWT.CHECK);
			String s = "Use proxy server configuration";
			enableProxyCheck.setText(s);
			enableProxyCheck.setToolTipText(
					"When checked, every connection the application establishes, will go through a proxy.");
			enableProxyCheck.setLayoutData(GridDataBuilder.create()
					.align(SWT.FILL, SWT.CENTER).build());
			enableProxyCheck.addSelectionListener(new CheckboxToggleListener(this));
			return Pair.create(s, enableProxyCheck);
		});
		WidgetUtils.addHelp(
				proxyEnablePane,
				"This setting represents the global default and can be further customized by editing the settings of individual connections.");
		Composite proxyPane = new Composite(mainPane, SWT.NONE);
		proxyPane.setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.numColumns(2)
				.margins(5, 5)
				.build());
		proxyPane.setLayoutData(GridDataBuilder.create().grab(true, false)
				.indent(20, 0).build());

		add(() -> {
			String s = "Protocol:";
			Label protocolLabel = new Label(proxyPane, SWT.NONE);
			protocolLabel.setText(s);
			protocolLabel.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
			return Pair.create(s, protocolLabel);
		});

		// The factory returns a general type, hence the cast; the same holds for each text field
		// below.
		protocolCombo = (Combo) WidgetFactory.comboFactory.create(proxyPane);
		protocolCombo.setLayoutData(GridDataBuilder.create().build());
		// The items are the enum texts, but the switch below selects by the literals "HTTP" and
		// "SOCKS", so these must match what getText() returns; a missing item gives index -1,
		// which selects nothing.
		protocolCombo.setItems(new String[]{ProxyProtocol.HTTP.getText(), ProxyProtocol.SOCKS.getText()});
		// Any protocol other than HTTP or SOCKS, such as NONE, leaves the combo with no selection.
		switch (AppSettings.getInstance().getProxyConfig().getProtocol()) {
			case HTTP -> protocolCombo.select(protocolCombo.indexOf("HTTP"));
			case SOCKS -> protocolCombo.select(protocolCombo.indexOf("SOCKS"));
			default -> protocolCombo.clearSelection();
		}

		Composite hostPortComposite = new Composite(mainPane, SWT.NONE);
		hostPortComposite.setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.numColumns(4)
				.margins(5, 5)
				.build());
		hostPortComposite.setLayoutData(GridDataBuilder.create().grab(true, false)
				.indent(20, 0).build());

		add(() -> {
			String s = "Host name or address:";
			Label hostLabel = new Label(hostPortComposite, SWT.NONE);
			hostLabel.setText(s);
			return Pair.create(s, hostLabel);
		});
		hostText = (Text) WidgetFactory.textFactory.create(hostPortComposite);
		hostText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		hostText.setText(AppSettings.getInstance().getProxyConfig().getHost());

		add(() -> {
			String s = "Port:";
			Label portLabel = new Label(hostPortComposite, SWT.NONE);
			portLabel.setText(s);
			return Pair.create(s, portLabel);
		});

		portText = (Text) WidgetFactory.textFactory.create(hostPortComposite);
		portText.setLayoutData(GridDataBuilder.create().hint(51, SWT.DEFAULT).build());
		// Only a port from 1 to 65535 is shown; for example 8080 appears as "8080", while 0, which
		// validateAndSave stores for a disabled proxy with a bad port, leaves the field empty.
		int port = AppSettings.getInstance().getProxyConfig().getPort();
		if (port > 0 && port <= 65535) {
			portText.setText(Integer.toString(port));
		}
		// Five characters fit the largest port, 65535; non-digits can still be typed and are
		// rejected in validateAndSave.
		portText.setTextLimit(5);
		setProxyFieldsEnabled(AppSettings.getInstance().isProxyEnabled());
		infoLabel.layout(true, true);
	}

	private void buildAuthGroup(Composite parent) {

		// The bottom margin is 10 pixels on macOS and 15 elsewhere.
		int spanningTopPaneBottomMargin = Platform.isMac() ? 10 : 15;
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(
				GridLayoutBuilder.create().spacing(0, 5).extendedMargins(0, 0, 0, spanningTopPaneBottomMargin).build());
		topComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		// header
		Composite headerPaneBottom = new Composite(topComposite, SWT.NONE);
		headerPaneBottom.setLayout(GridLayoutBuilder.create().margins(5, 10).spacing(0, 15).build());
		headerPaneBottom.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		add(() -> {
			String s = "Proxy for DataForge tools";
			var sectionHeadingLabel = new Label(headerPaneBottom, SWT.NONE);
			sectionHeadingLabel.setText(s);
			sectionHeadingLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			return Pair.create(s, sectionHeadingLabel);
		});

		Composite mainPane = new Composite(topComposite, SWT.NONE);
		mainPane.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
		mainPane.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		// Four columns hold, in creation order, the error icon, the message text, the View Details
		// button and the close icon.
		errorComposite = new Composite(mainPane, SWT.NONE);
		errorLayoutData = GridDataBuilder.create().grab(true, false).align(SWT.LEFT, SWT.TOP).build();
		errorComposite.setLayout(GridLayoutBuilder.create().marginWidth(10).margins(5, 5).numColumns(4).build());
		errorComposite.setLayoutData(errorLayoutData);

		Label errorCompositeLabTag = new Label(errorComposite, SWT.NONE);
		errorCompositeLabTag.setImage(IconFactory.getImage(IconName.Error));

		Composite errorCompositeTextComposite = new Composite(errorComposite, SWT.NONE);
		errorCompositeTextComposite.setLayout(GridLayoutBuilder.create().build());
		errorCompositeTextComposite.setLayoutData(
				GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());

		StyledText errorCompositeText = new StyledText(errorCompositeTextComposite, SWT.WRAP);
		String errorCompositeLabel =
				"Connectivity failure. %1$s could not connnect.".formatted(AppInfo.getName());

		errorCompositeText.setText(errorCompositeLabel);
		errorCompositeText.setEditable(false);

		// bold "Connectivity failure."
		StyleRange styleRange = new StyleRange();
		// 21 characters span exactly "Connectivity failure." (12 + 1 + 8), so the bold range must
		// change if the opening words do.
		styleRange.start = 0;
		styleRange.length = 21;
		styleRange.fontStyle = SWT.BOLD;
		errorCompositeText.setStyleRange(styleRange);
		errorCompositeText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Button errorDetailsButton = new Button(errorComposite, SWT.PUSH);
		errorDetailsButton.setText("View Details");
		errorDetailsButton.addSelectionListener(new ViewDetailsListener(this));

		Label errorCompositeLabClose = new Label(errorComposite, SWT.PUSH);
		errorCompositeLabClose.setImage(new ImageBuilder().createImage(IconName.ClosePanel));
		errorCompositeLabClose.addMouseListener(new MouseDownCloser(this));

		Color errorCompositeColorBackground = Theme.getColor("error-diagnostic-composite-background", new RGB(253, 231, 233));
		Color errorCompositeColorForeground = Theme.getColor("error-diagnostic-button-background", new RGB(159, 92, 92));
		Color errorCompositeColorTxtForeground = Theme.getColor("warning-composite-foreground", new RGB(188, 188, 188));

		// In a dark theme the banner composite turns black, but the paint listener still fills it
		// with the light error colour and the text gets that light background below, so black
		// mainly shows at the rounded corners and as the text colour.
		if (ThemeSettings.current.isDark()) {
			errorComposite.setBackground(getControl().getDisplay().getSystemColor(SWT.COLOR_BLACK));
			errorCompositeText.setForeground(getControl().getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}

		errorCompositeLabTag.setBackground(errorCompositeColorBackground);
		errorCompositeText.setBackground(errorCompositeColorBackground);
		errorDetailsButton.setBackground(errorCompositeColorForeground);
		errorDetailsButton.setForeground(getControl().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		errorCompositeLabClose.setBackground(errorCompositeColorBackground);

		// Custom painting gives the banner a filled rounded box with a 5-pixel arc and a one-pixel
		// border.
		errorComposite.addPaintListener(e -> {
			final int ARC_WIDTH = 5;
			final int ARC_HEIGHT = 5;

			Point size = errorComposite.getSize();
			e.gc.setLineStyle(SWT.LINE_SOLID);
			e.gc.setForeground(errorCompositeColorTxtForeground);
			e.gc.setBackground(errorCompositeColorBackground);
			e.gc.fillRoundRectangle(0, 0, size.x, size.y, ARC_WIDTH, ARC_HEIGHT);

			// The border uses size minus one because a rectangle drawn at the full width and
			// height would put its right and bottom edges outside the control.
			e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, ARC_WIDTH, ARC_HEIGHT);
		});

		// A second, non-bold line in the same header pane acts as the subtitle; the pane's
		// vertical spacing of 15 separates it from the heading.
		add(() -> {
			String s = "Proxy for License Manager, AI Helper and Team Sharing access";
			var sectionHeadingLabel = new Label(headerPaneBottom, SWT.NONE);
			sectionHeadingLabel.setText(s);
			return Pair.create(s, sectionHeadingLabel);
		});

		Composite proxyPane = new Composite(mainPane, SWT.NONE);
		// The three columns take, in creation order, the mode pane, the separator added later and
		// the direct-connection pane, so the two choices sit side by side.
		proxyPane.setLayout(GridLayoutBuilder.create().spacing(-1, 0).margins(0, 0).numColumns(3).build());
		proxyPane.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Composite proxyModePane = new Composite(proxyPane, SWT.NONE);
		// Three columns give the row "Use:", network radio, system radio; each later row starts
		// with an empty spacer under "Use:" and a pane spanning the two radio columns.
		proxyModePane.setLayout(GridLayoutBuilder.create()
				.spacing(10, 5)
				.margins(5, 0)
				.extendedMargins(0, 0, 5, 0)
				.numColumns(3)
				.build());
		proxyModePane.setLayoutData(GridDataBuilder.create().grab(false, false).build());
		Label useLabel = new Label(proxyModePane, SWT.NONE);
		useLabel.setText("Use:");

		add(() -> {
			String s = "Network access proxy config.";
			networkProxyButton = new Button(proxyModePane, SWT.RADIO);
			networkProxyButton.setText(s);
			networkProxyButton.setLayoutData(GridDataBuilder.create().build());
			// Both radios start unselected, and loadValues makes the real choice. They share a
			// parent, so SWT keeps them exclusive with each other, but the direct option lives in
			// another composite, which is why selectProxyMode clears all three itself.
			networkProxyButton.setSelection(false);
			networkProxyButton.addSelectionListener(new RefreshListener(this));
			return Pair.create(s, networkProxyButton);
		});

		add(() -> {
			String s = "System proxy config.";
			systemProxyButton = new Button(proxyModePane, SWT.RADIO);
			systemProxyButton.setText(s);
			systemProxyButton.setLayoutData(GridDataBuilder.create().build());
			systemProxyButton.setSelection(false);
			systemProxyButton.addSelectionListener(new SelectionRefresher(this));
			return Pair.create(s, systemProxyButton);
		});

		// The spacer fills the first column so the auth heading lines up under the radios.
		addSpacer(proxyModePane);

		Composite authPane = new Composite(proxyModePane, SWT.NONE);
		authPane.setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.numColumns(2)
				.margins(5, 0)
				.extendedMargins(0, 0, 10, 0)
				.build());
		authPane.setLayoutData(GridDataBuilder.create().grab(true, false)
				.span(2, 1).build());

		add(() -> {
			String s = "Basic auth credentials:";
			Label basicAuthLabel = new Label(authPane, SWT.NONE);
			basicAuthLabel.setText(s);
			basicAuthLabel.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
			return Pair.create(s, basicAuthLabel);
		});

		WidgetUtils.addHelp(
				authPane,
				"Introduce your credentials here if your proxy uses Basic authentication.\n\nLeave this blank if your proxy doesn't require authentication, or uses an authentication method other than Basic, such as NTLM.");

		addSpacer(proxyModePane);

		Composite credentialPane = new Composite(proxyModePane, SWT.NONE);
		credentialPane.setLayout(GridLayoutBuilder.create()
				.spacing(5, 5)
				.margins(5, 0)
				.extendedMargins(0, 0, 5, 0)
				.numColumns(2)
				.build());
		// A width hint of 0 keeps the fields' preferred width from widening the pane; grab then
		// gives them the spare width of the spanned columns.
		credentialPane.setLayoutData(GridDataBuilder.create().grab(true, false)
				.hint(0, SWT.DEFAULT).span(2, 1).build());

		add(() -> {
			String s = "Username:";
			Label usernameLabel = new Label(credentialPane, SWT.NONE);
			usernameLabel.setText(s);
			return Pair.create(s, usernameLabel);
		});
		usernameText = (Text) WidgetFactory.textFactory.create(credentialPane);
		usernameText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		usernameText.setText(AppSettings.getInstance().getProxyConfigForLicenseManager().getUsername());

		add(() -> {
			String s = "Password:";
			Label passwordLabel = new Label(credentialPane, SWT.NONE);
			passwordLabel.setText(s);
			return Pair.create(s, passwordLabel);
		});
		passwordText = (Text) WidgetFactory.passwordFactory.create(credentialPane);
		passwordText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		// The password is handed to a callback, not returned directly. A null value (not decryptable)
		// clears the field so no earlier text stays behind.
		AppSettings.getInstance().getProxyConfigForLicenseManager().getCredentials().withChars(password -> {
			if (password != null) {
				passwordText.setTextChars(password);
			} else {
				passwordText.setText("");
			}
		});

		// The test button spans both credential columns and is pushed to the right edge; its click
		// handling is given this page.
		testButton = new Button(credentialPane, SWT.WRAP);
		testButton.setText("Test connectivity");
		testButton.setLayoutData(
				GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).grab(true, false).span(2, 0).build());
		testButton.addSelectionListener(new SecondActionSelectionAdapter(this));

		WidgetUtils.addSeparator(proxyPane);
		Composite proxyNoModePane = new Composite(proxyPane, SWT.NONE);
		proxyNoModePane.setLayout(GridLayoutBuilder.create()
				.spacing(-1, 5)
				.margins(5, 5)
				.build());
		proxyNoModePane.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		add(() -> {
			// The callback reads the directButton field when clicked, by which time this
			// assignment has run, so passing directButton inside the lambda is sound.
			directButton = new ProxyModeOption(
					proxyNoModePane,
					"Direct connection",
					"DataForge will connect directly, bypassing any configured system proxy",
					() -> selectProxyMode(directButton));
			directButton.setSelected(false);
			return directButton.getSearchEntry();
		});

		// Footer
		Composite footerPaneTop = new Composite(topComposite, SWT.NONE);
		footerPaneTop.setLayout(GridLayoutBuilder.create().spacing(5, 0).margins(5, 0).build());
		footerPaneTop.setLayoutData(GridDataBuilder.create().grab(true, false).build());
	}

	private void buildSsoGroup(Composite parent) {

		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 5).build());
		topComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		// header
		Composite headerPaneBottom = new Composite(topComposite, SWT.NONE);
		headerPaneBottom.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
		headerPaneBottom.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		add(() -> {
			var nameLabel = new Label(headerPaneBottom, SWT.NONE);
			nameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			String s = "Single sign on";
			nameLabel.setText(s);
			return Pair.create(s, nameLabel);
		});

		Composite checkPane = new Composite(topComposite, SWT.NONE);
		checkPane.setLayout(GridLayoutBuilder.create().spacing(-1, 0).margins(0, 0).build());
		checkPane.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		Composite proxyEnablePane = new Composite(checkPane, SWT.NONE);
		proxyEnablePane.setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.numColumns(2)
				.margins(5, 5)
				.build());
		proxyEnablePane.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		add(() -> {
			String s = "Use enterprise identity provider";
			ssoCheck = new Button(proxyEnablePane, SWT.CHECK);
			ssoCheck.setText(s);
			ssoCheck.addSelectionListener(new SsoEnableListener(this));
			return Pair.create(s, ssoCheck);
		});

		// The extra bottom margin is 40 pixels on macOS and 60 elsewhere.
		int checkPartVBottomMargin = Platform.isMac() ? 40 : 60;
		Composite proxyPane = new Composite(checkPane, SWT.NONE);
		proxyPane.setLayout(GridLayoutBuilder.create().spacing(5, 5).margins(5, 0).extendedMargins(0, 0, 5, checkPartVBottomMargin).numColumns(2).build());
		proxyPane.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		add(() -> {
			String s = "Domain:";
			Label domainLabel = new Label(proxyPane, SWT.NONE);
			domainLabel.setText(s);
			return Pair.create(s, domainLabel);
		});

		domainText = (Text) WidgetFactory.textFactory.create(proxyPane);
		domainText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

		// A null stored domain leaves the field empty.
		String domainName = AppSettings.getInstance().getSsoDomainName();
		if (domainName != null) {
			domainText.setText(domainName);
		}
		// Disabled until updateSsoFields, called from loadValues, enables it to match the check
		// box.
		domainText.setEnabled(false);
		checkSsoButton = new Button(proxyPane, SWT.WRAP);
		checkSsoButton.setLayoutData(
				GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).grab(true, false).span(2, 0).build());
		checkSsoButton.setText("Check validity");

		checkSsoButton.addSelectionListener(new LicenseSelectionAdapter(this));
	}

	/**
	 * Domain field and Check validity button are usable only while the SSO check box is ticked.
	 */
	final void updateSsoFields() {
		boolean enabled = ssoCheck.getSelection();
		domainText.setEnabled(enabled);
		checkSsoButton.setEnabled(enabled);
	}

	/**
	 * Validates the current widgets into a copy of the settings, so the check uses unsaved input
	 * without altering the live settings; a validation error is shown and the check is skipped.
	 */
	final void checkSsoSetting() {
		AppSettings settings = AppSettings.getInstance().copy();
		ValidationResult result = validateAndSave(settings);
		if (result != null) {
			Dialogs.showError(scrollComposite.getShell(), result.title, result.description);
			return;
		}

		var dialog = new CustomMessageDialog(
				scrollComposite.getShell(),
				"Check SSO setting",
				null, // no image
				"Checking SSO setting...",
				MessageDialog.NONE,
				new String[]{"Cancel"}, -1);

		// The fetch runs off the UI thread with a timeout value of 30000 and the copy's domain;
		// its result is discarded, so success means only that no exception was thrown.
		var future = FutureCallbacks.submit(() -> {
			new LicenseApiClient(ConnectionSettings.from(settings))
					.fetchSsoSetting(settings.getSsoDomainName(), 30000);
			return null;
		}, "Check SSO setting");

		// true only while the dialog is open, so a cancelled check reports nothing
		AtomicReference<Boolean> waiting = new AtomicReference<>(false);

		FutureCallbacks.addCallback(
				future,
				v -> WidgetUtils.runIfAlive(scrollComposite, () -> {
					// Read before closing the dialog: closing makes open() return and reset the
					// flag, so reading afterwards would always see false.
					boolean isWaiting = waiting.get();
					dialog.close();
					if (isWaiting)
						Dialogs.showInfo(scrollComposite.getShell(), "Check SSO setting", "Check successful");
				}), e -> {
					Logger.error(e);
					WidgetUtils.runIfAlive(scrollComposite, () -> {
						boolean isWaiting = waiting.get();
						dialog.close();
						if (isWaiting)
							Dialogs.showError(scrollComposite.getShell(), "Check failed", e);
					});
				});

		// The flag is true only while open() runs; if the user presses Cancel first, open()
		// returns, the flag drops to false, and the later callback just closes the dialog and
		// reports nothing.
		waiting.set(true);
		dialog.open();
		waiting.set(false);
	}

	private void addSpacer(Composite parent) {
		Composite spacer = new Composite(parent, SWT.NONE);
		spacer.setLayout(GridLayoutBuilder.create().build());
		spacer.setLayoutData(GridDataBuilder.create().grab(true, false).build());
	}

	/**
	 * Only protocol, host and port follow the enable check box; nothing else in the network group
	 * changes.
	 */
	final void setProxyFieldsEnabled(boolean enabled) {
		protocolCombo.setEnabled(enabled);
		hostText.setEnabled(enabled);
		portText.setEnabled(enabled);
	}

	/**
	 * Skips the update while any of the three widgets is gone; directButton is tested only for
	 * disposal, not null, so it must already exist.
	 */
	private void updateAuthFieldsEnabled() {
		if (directButton.isDisposed() || WidgetUtils.isNullOrDisposed(usernameText) ||
				WidgetUtils.isNullOrDisposed(passwordText)) {
			return;
		}

		// A direct connection uses no proxy, so username and password are disabled while it is
		// selected and enabled for either proxy mode.
		boolean selected = directButton.isSelected();
		usernameText.setEnabled(!selected);
		passwordText.setEnabled(!selected);
	}

	/**
	 * Same pattern as checkSsoSetting: validate into a copy, run the check in the background
	 * behind a Cancel dialog, and report only if the dialog is still open.
	 */
	final void testConnectivity() {

		AppSettings settings = AppSettings.getInstance().copy();
		ValidationResult result = validateAndSave(settings);
		if (result != null) {
			Dialogs.showError(scrollComposite.getShell(), result.title, result.description);
			return;
		}

		var dialog = new CustomMessageDialog(
				scrollComposite.getShell(),
				"Test connectivity",
				null, // no image
				"Testing connectivity...",
				MessageDialog.NONE,
				new String[]{"Cancel"}, -1);

		// Unlike the SSO check, the settings copy is passed to the client directly.
		var future = FutureCallbacks.submit(() -> {
			new LicenseApiClient(settings).checkConnectivity(30000);
			return null;
		}, "License Manager connectivity check");

		// true only while the dialog is open, so a cancelled test reports nothing
		AtomicReference<Boolean> waiting = new AtomicReference<>(false);

		FutureCallbacks.addCallback(
				future,
				v -> WidgetUtils.runIfAlive(scrollComposite, () -> {
					boolean isWaiting = waiting.get();
					dialog.close();
					if (isWaiting) {
						// The banner is hidden only when the user is still waiting; a success
						// after Cancel leaves any earlier banner showing.
						WidgetUtils.runIfAlive(scrollComposite, () -> setErrorVisible(false));
						Dialogs.showInfo(scrollComposite.getShell(), "Test connectivity", "Connection successful");
					}
				}), e -> {
					// lastError is stored and the banner shown even after Cancel, so View Details
					// can still show this failure; only the details dialog depends on the waiting
					// flag.
					Logger.error(e);
					lastError = ErrorTextFormatter.format("", e);
					WidgetUtils.runIfAlive(scrollComposite, () -> setErrorVisible(true));
					WidgetUtils.runIfAlive(scrollComposite, () -> {
						boolean isWaiting = waiting.get();
						dialog.close();
						if (isWaiting) {
							showErrorDetails(settings);
						}
					});
				});

		waiting.set(true);
		dialog.open();
		waiting.set(false);
	}

	/**
	 * Validates and writes into the live settings instance in one pass; a non-null result means
	 * nothing was written.
	 */
	@Override
	public ValidationResult validate() {
		return validateAndSave(AppSettings.getInstance());
	}

	/**
	 * Every early return happens before the first setter, so a failed validation leaves the given
	 * settings untouched; null means the widgets were valid and copied in.
	 */
	final ValidationResult validateAndSave(AppSettings settings) {

		boolean enabled = enableProxyCheck.getSelection();
		ProxyProtocol protocol = ProxyProtocol.fromText(protocolCombo.getText());
		String host = hostText.getText().trim();
		// This local shadows the portText field, which is why the field is reached through
		// this.portText below.
		String portText = this.portText.getText().trim();
		// Host, port and protocol are required only while the proxy is enabled; each failure
		// carries an action that focuses the offending field.
		if (enabled) {
			if (host.isEmpty()) {
				return new ValidationResult("Network", "Please specify a host name or address.", () -> hostText.setFocus());
			}
			if (portText.isEmpty()) {
				return new ValidationResult("Network", "Please specify a port number.", () -> this.portText.setFocus());
			}
			if (protocol == ProxyProtocol.NONE) {
				return new ValidationResult("Network", "Please specify a protocol.", () -> this.protocolCombo.setFocus());
			}
		}
		// Out-of-range values are turned into the same exception as text that fails to parse: with
		// the proxy enabled "70000" or "0" gives the valid-port error, while with it disabled
		// "abc" is stored as 0.
		int port;
		try {
			port = Integer.parseInt(portText);
			if (port <= 0 || port > 65535) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			if (enabled) {
				return new ValidationResult("Network", "Please specify a valid port number.", () -> this.portText.setFocus());
			} else {
				port = 0;
			}
		}

		boolean ssoEnable = ssoCheck.getSelection();
		String domainName = domainText.getText().trim();

		// Stored even with SSO off, so the domain survives a later re-enable; the trimmed text may
		// be empty.
		settings.setSsoEnabled(ssoEnable);
		settings.setSsoDomainName(domainName);
		settings.setProxyEnabled(enabled);
		settings.setProxyConfig(new ProxyConfig(protocol, host, port));
		// Any choice other than the network radio marks the licensing proxy as separate; with no
		// radio selected the flag is still set.
		settings.setDifferentProxyForLicenseManager(!networkProxyButton.getSelection());
		// The proxy type changes only for direct or system; with the network radio it keeps its
		// stored value.
		if (directButton.isSelected()) {
			settings.getProxyConfigForLicenseManager().setProxyType(ProxyMode.NO_PROXY);
		}
		if (systemProxyButton.getSelection()) {
			settings.getProxyConfigForLicenseManager().setProxyType(ProxyMode.SYSTEM);
		}

		// A direct connection stores an empty username and empty credentials; otherwise the typed
		// username and password characters are stored unchecked, and may be empty.
		if (directButton.isSelected()) {
			settings.getProxyConfigForLicenseManager().setUsername("");
			settings.getProxyConfigForLicenseManager().setCredentials(new Credentials2("".toCharArray()));
		} else {
			settings.getProxyConfigForLicenseManager().setUsername(usernameText.getText());
			settings.getProxyConfigForLicenseManager().setCredentials(new Credentials2(passwordText.getTextChars()));
		}
		return null;
	}

	/**
	 * The direct option is not in the radios' parent, so SWT cannot keep the three exclusive; all
	 * are cleared and the one matching mode by identity is selected, and any other object leaves
	 * none selected.
	 */
	final void selectProxyMode(Object mode) {
		networkProxyButton.setSelection(false);
		systemProxyButton.setSelection(false);
		directButton.setSelected(false);

		if (mode == networkProxyButton) {
			networkProxyButton.setSelection(true);
		} else if (mode == systemProxyButton) {
			systemProxyButton.setSelection(true);
		} else if (mode == directButton) {
			directButton.setSelected(true);
		}
		updateAuthFieldsEnabled();
	}

	/**
	 * Resets check boxes, radios and enablement from the live settings; text fields are not
	 * reloaded, as they are filled only while the groups are built.
	 */
	@Override
	protected void loadValues() {
		enableProxyCheck.setSelection(AppSettings.getInstance().isProxyEnabled());
		setProxyFieldsEnabled(enableProxyCheck.getSelection());

		// A stored type other than NO_PROXY or SYSTEM calls nothing, so the radios keep their
		// current state, which on first load is none selected.
		if (AppSettings.getInstance().isDifferentProxyForLicenseManager()) {
			switch (AppSettings.getInstance().getProxyConfigForLicenseManager().getProxyType()) {
				case NO_PROXY -> selectProxyMode(directButton);
				case SYSTEM -> selectProxyMode(systemProxyButton);
				default -> {
				}
			}
		} else {
			selectProxyMode(networkProxyButton);
		}
		// Needed for that case too, since only selectProxyMode updates the auth fields otherwise.
		updateAuthFieldsEnabled();

		//sso
		ssoCheck.setSelection(AppSettings.getInstance().isSsoEnabled());
		updateSsoFields();
	}

	@Override
	public void refresh() {
		loadValues();
	}

	/**
	 * Hiding sets exclude so GridLayout gives the banner no space, then packs its parent,
	 * grandparent and great-grandparent (main pane, auth group and page content) so the sizes
	 * shrink or grow up the chain; moving the banner to a different nesting depth changes which
	 * composites get packed.
	 */
	final void setErrorVisible(boolean visible) {
		errorLayoutData.exclude = !visible;
		errorComposite.setVisible(visible);
		errorComposite.getParent().pack();
		errorComposite.getParent().getParent().pack();
		errorComposite.getParent().getParent().getParent().pack();
	}

	/**
	 * Set by the connectivity failure callback and read by showErrorDetails; null until the first
	 * failure.
	 */
	private String lastError;

	/**
	 * Opens the details dialog with the last stored error text and the settings it was given.
	 */
	final void showErrorDetails(AppSettings appSettings) {
		new ErrorDetailsDialog(getControl().getShell(), lastError, appSettings).open();
	}

}
