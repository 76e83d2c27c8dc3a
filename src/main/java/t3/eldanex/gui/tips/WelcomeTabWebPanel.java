/*
 * Hosts the quickstart page in an embedded SWT browser and keeps its content current by running
 * generated JavaScript. The constructor fills an HTML template from bundled resources and sets it
 * as the browser text. refresh then checks that the page text carries the executeOnLoad marker and
 * queues three scripts built from license state, achievement progress and recent connections. Each
 * append method writes calls to page functions such as updatePageText into a StringBuilder, and
 * runScript evaluates the result asynchronously on the UI thread. handleAction and
 * handleManagerAction route action strings to the connection manager or the preferences dialog.
 */
package t3.eldanex.gui.tips;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Month;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.common.license.LicenseInfo;
import t3.common.license.pro.ProLicense;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import app.utils.Platform;
import t3.utils.achievements.AchievementTracker;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.PreferencesDialogs;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.uuid.AppSettings;
import t3.utils.jsoneditor.Escaper;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;

public final class WelcomeTabWebPanel extends WelcomeTabBase {

	private static final String tabId = "WelcomeTabWeb";
	/**
	 * Package-private so BrowserHider can hide it; because it is final, the constructor must
	 * either assign it or throw.
	 */
	final Browser browser;
	/**
	 * Set by onShown and onHidden, starts true, and is sent as the first argument of
	 * updateRecentConnection.
	 */
	private boolean shown = true;

	/**
	 * Builds the panel and tries a refresh at once; refresh does nothing until isPageReady finds
	 * the load marker in the page text. An SWTError from creating the browser reaches the caller.
	 */
	public static WelcomeTabWebPanel create( Composite parent ) {
		WelcomeTabWebPanel panel = new WelcomeTabWebPanel( parent );
		panel.refresh();
		return panel;
	}

	private WelcomeTabWebPanel( Composite parent ) {
		super( parent, SWT.NONE );
		setLayout( GridLayoutBuilder.create().build() );
		setBackground( Theme.getColor( "quickstart-background", getDisplay().getSystemColor( SWT.COLOR_WHITE ) ) );
		try {
			browser = new Browser( this, SWT.NONE );
		} catch( SWTError e ) {
			Logger.error( e, "Failed to initialize the Browser" );
			dispose();
			throw e;
		}
		// When the theme hides the browser until loaded, runScript makes it visible again after a
		// successful evaluate.
		if( ThemeSettings.INSTANCE.hideBrowserUntilLoaded() ) {
			browser.setVisible( false );
		}
		// On Windows a resize of the panel hides the browser through BrowserHider, and the browser
		// itself gets a ResizeVisibilityListener.
		if( Platform.isWindows() ) {
			this.addControlListener( new BrowserHider( this ) );
			browser.addControlListener( new ResizeVisibilityListener( this ) );
		}
		browser.setLayoutData( GridDataBuilder.create().grab( true, true ).build() );
		browser.setJavascriptEnabled( true );
		// Setting doit to false suppresses the browser's context menu.
		browser.addMenuDetectListener( event -> event.doit = false );
		// Built with the name executeOnLoad, the same text isPageReady looks for in the page.
		new BrowserLogFunction( this, browser, "executeOnLoad" );
		browser.addLocationListener( new BrowserLocationListener( this ) );
		loadPage();
	}

	/**
	 * Opens the URL with the platform's associated program; any exception is logged and not
	 * rethrown.
	 */
	final void openLink( String url ) {
		try {
			Program.launch( url );
		} catch( Exception e ) {
			Logger.error( e, "Failed to open a link from the quickstart page." );
		}
	}


	public WelcomeTabSettings createSettings() {
		return new WelcomeTabSettings();
	}

	WelcomeTabWebPanel( WelcomeTabSettings dialog, ArgumentMap args ) {
		// Takes its parent from the parent entry of args; a value that is not a Composite fails
		// the cast.
		this( (Composite) args.get( "parent" ) );
	}

	/**
	 * Reads the service from the current TabOpener on each call; appendRecentConnections treats a
	 * null result as nothing to show.
	 */
	public AppController getConnectionManager() {
		return TabOpener.getCurrent().getMongoService();
	}

	private void loadPage() {
		// load OS-specific styles
		// load page structure and style
		// load scripts
		// display the page
		try( InputStream index = WelcomeTabWebPanel.class.getResourceAsStream( "/t3/eldanex/quickstart/index.html" ) ) {
			String content = IOUtils.toString( index, StandardCharsets.UTF_8 );
			Map<String, String> values = new HashMap<>();
			values.put( "STYLING", ThemeSettings.INSTANCE.getStyling() );
			values.put( "OS_STYLING", loadOsStyling() );
			values.put( "JQUERY", loadJquery() );
			// With double-brace delimiters, a placeholder written as {{STYLING}}, {{OS_STYLING}}
			// or {{JQUERY}} is replaced with the theme styling, the OS stylesheet or the bundled
			// script text.
			String text = StringSubstitutor.replace( content, values, "{{", "}}" );
			if( !WidgetUtils.isDisposed( browser ) ) {
				browser.setText( text );
			}
		} catch( Exception e ) {
			// Any failure while reading or substituting is logged and leaves the browser without
			// the page.
			Logger.error( e, "Unable to initialize quickstart page." );
		}
	}

	private String loadJquery() throws IOException {
		try( InputStream jquery = WelcomeTabWebPanel.class.getResourceAsStream( "/t3/eldanex/quickstart/scripts/jquery.js" ) ) {
			return IOUtils.toString( jquery, StandardCharsets.UTF_8 );
		}
	}

	/**
	 * Returns the Mac stylesheet on macOS and the default one elsewhere, or an empty string when
	 * the theme turns OS styling off, which blanks the OS_STYLING placeholder.
	 */
	private String loadOsStyling() throws IOException {
		if( ThemeSettings.INSTANCE.useOsStyling() ) {
			String path;
			if( Platform.isMac() ) {
				path = "/t3/eldanex/quickstart/styles/os-style-mac.css";
			} else {
				path = "/t3/eldanex/quickstart/styles/os-style-default.css";
			}
			try( InputStream osStyle = WelcomeTabWebPanel.class.getResourceAsStream( path ) ) {
				return IOUtils.toString( osStyle, StandardCharsets.UTF_8 );
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns false when the panel or its display is disposed. Otherwise it blocks in syncExec so
	 * the browser is read on the UI thread, and it is true only when the text contains the
	 * executeOnLoad(); call.
	 */
	final boolean isPageReady() {
		if( isDisposed() ) return false;
		Display display = getDisplay();
		if( display.isDisposed() ) return false;
		// Carries the answer out of the lambda, which cannot assign a local variable; errors go to
		// reportError and leave it false.
		AtomicBoolean result = new AtomicBoolean( false );
		display.syncExec( () -> {
			try {
				if( WidgetUtils.isDisposed( browser ) ) return;
				String text = browser.getText();
				if( StringUtils.isNotEmpty( text ) ) {
					if( text.contains( "executeOnLoad();" ) ) {
						result.set( true );
					}
				}
			} catch( Exception e ) {
				reportError( e );
			}
		} );
		return result.get();
	}

	/**
	 * Queues the script with asyncExec and returns at once, so the caller does not wait for
	 * evaluation. The script is skipped if the browser is disposed by the time it runs, and
	 * exceptions go to reportError.
	 */
	final void runScript( String script ) {
		if( isDisposed() ) return;
		Display display = getDisplay();
		if( display.isDisposed() ) return;
		display.asyncExec( () -> {
			try {
				if( WidgetUtils.isDisposed( browser ) ) return;
				browser.evaluate( script );
				// Pairs with the hiding in the constructor, so the first evaluated script reveals
				// the browser.
				if( ThemeSettings.INSTANCE.hideBrowserUntilLoaded() ) {
					browser.setVisible( true );
				}
			} catch( Exception e ) {
				reportError( e );
			}
		} );
	}

	/**
	 * Each update builds one script and sends it as a single evaluate call, so its page functions
	 * run together.
	 */
	private void updateAll() {
		StringBuilder script = new StringBuilder();
		appendTitle( script );
		appendSubtitle( script );
		appendLicense( script );
		appendHighlights( script );
		runScript( script.toString() );
	}

	private void updateRecentConnections() {
		StringBuilder script = new StringBuilder();
		appendRecentConnections( script );
		runScript( script.toString() );
	}

	/**
	 * Sends the achievement lists, then the subtitle again; updateAll writes the same subtitle
	 * text earlier in refresh.
	 */
	private void updateAchievements2() {
		StringBuilder script = new StringBuilder();
		appendAchievements( script );
		appendSubtitle( script );
		runScript( script.toString() );
	}

	/**
	 * Writes a fixed list of highlight entries as a JavaScript array literal; the comma after the
	 * last entry is legal in JavaScript.
	 */
	final void appendHighlights( StringBuilder script ) {
		StringBuilder data = new StringBuilder();
		data.append( "updateHighlights(true," )
				.append( "[" ).append( "{ type: \"video\", url: \"806770817\", text: \"Getting Started\" }," )
				.append( "{ type: \"action\", url: \"https://vendor.example/webinars/\", text: \"Join our free live webinars\" }," )
				.append( "{ type: \"action\", url: \"https://vendor.example/knowledge-base/?utm_medium=quickstarttab&utm_campaign=inapp\", text: \"Browse our Knowledge Base\" }," );
		// The announcement entry is added only while the current date is before a fixed cutoff;
		// after that the array holds three entries.
		if( LocalDate.now().isBefore( LocalDate.of( 2023, Month.AUGUST, 1 ) ) ) {
			data.append( "{ type: \"announcement\", url: \"https://forms.example/to/fYOrzIDF\", text: \"Take our Acme Explorer Customer Survey for a chance to win earbud headphones\" }," );
		}
		data.append( "]" ).append( ");" )
				.append( "setVimeoThumbnails();" );

		script.append( data );
	}

	/**
	 * The title ends with a trial label or the edition's display string, then, for a ProLicense
	 * with a licensee name, a comma and that name.
	 */
	final void appendTitle( StringBuilder script ) {
		StringBuilder data = new StringBuilder();
		data.append( "updatePageText('page-title', true, 'Welcome to Acme Explorer " );
		if( app.utils.AppInfo.getLicense().isTrial() ) {
			data.append( "- Full Product Trial" );
		} else {
			data.append( app.utils.AppInfo.getLicense().getEdition().displayString() );
		}
		LicenseInfo license = app.utils.AppInfo.getLicense();
		if( license instanceof ProLicense ) {
			ProLicense proLicense = (ProLicense) license;
			if( proLicense.getLicenseeName() != null ) {
				// escapeEcmaScript keeps a quote in the name from ending the single-quoted
				// JavaScript string: a ' in the name becomes \' in the script.
				data.append( ", " ).append( StringEscapeUtils.escapeEcmaScript( proLicense.getLicenseeName() ) );
			}
		}
		data.append( "');" );
		script.append( data );
	}

	/**
	 * Free, non-trial licenses get the subtitle hidden. Otherwise it picks the tip set for the
	 * license, counts how many of its tips appear in recorded progress, and writes that count and
	 * the set size into both the subtitle and the achievements texts.
	 */
	final void appendSubtitle( StringBuilder script ) {
		StringBuilder data = new StringBuilder();
		if( app.utils.AppInfo.getLicense().isFree() &&
				!app.utils.AppInfo.getLicense().isTrial() ) {
			data.append( "updatePageText('page-subtitle', false, '');" );
			data.append( "updatePageText('page-subtitle-learnmore', false, 'Learn more');" );
			script.append( data );
			return;
		}
		// Copies progress so retainAll below shrinks only this local set, not the tracker's.
		Set<FeatureTip> all = new HashSet<>( AchievementTracker.INSTANCE.getProgress() );
		Set<FeatureTip> plan = new HashSet<>();
		if( app.utils.AppInfo.getLicense().isTrial() ) {
			plan = FeatureTipGroups.CORE_TIPS;
		} else {
			// An edition outside these cases leaves plan empty, so the text reads 0 out of 0.
			switch( app.utils.AppInfo.getLicense().getEdition() ) {
				case CORE:
					plan = FeatureTipGroups.EDITOR_TIPS;
					break;
				case PRO:
					plan = FeatureTipGroups.ALL_TIPS;
					break;
				case ENTERPRISE:
					plan = FeatureTipGroups.DEFAULT_TIPS;
					break;
			}
		}
		// Example: plan holds 10 tips and progress holds 6, 4 of them in plan; after retainAll
		// completed is 4 and total is 10.
		all.retainAll( plan );
		int completed = all.size();
		int total = plan.size();
		data.append( "updatePageText('page-subtitle', true, 'You have explored <strong>" ).append( completed ).append( " essential features out of " ).append( total ).append( ".</strong>');" );
		data.append( "updatePageText('page-subtitle-learnmore', true, 'Learn more');" );
		data.append( "updatePageText('achievements-title', true, 'Discover the most useful Acme Explorer features');" );
		data.append( "updatePageText('achievements-description', true, 'You have explored <strong>" ).append( completed ).append( " essential features out of " ).append( total ).append( ".</strong> Keep using Acme Explorer to become an expert.');" );
		script.append( data );
	}

	/**
	 * Free, non-trial licenses hide both lists and the progress display. A trial shows only the
	 * core tips. Core and pro editions show a primary set plus a few tips from a second set, and
	 * enterprise shows only its default set.
	 */
	final void appendAchievements( StringBuilder script ) {
		StringBuilder data = new StringBuilder();
		if( app.utils.AppInfo.getLicense().isFree() &&
				!app.utils.AppInfo.getLicense().isTrial() ) {
			data.append( "updateAchievements( false," );
			data.append( "'" ).append( "achievements-primary" ).append( "'," );
			data.append( "[] );" );
			data.append( "updateAchievements( false," );
			data.append( "'" ).append( "achievements-other" ).append( "'," );
			data.append( "[] );" );
			data.append( "updatePageProgress(false, countCompleteAchievementsPercentage());" );
			script.append( data );
			return;
		}
		Set<FeatureTip> primary = new HashSet<>();
		Set<FeatureTip> other = null;
		if( app.utils.AppInfo.getLicense().isTrial() ) {
			primary = FeatureTipGroups.CORE_TIPS;
		} else {
			switch( app.utils.AppInfo.getLicense().getEdition() ) {
				case CORE:
					primary = FeatureTipGroups.EDITOR_TIPS;
					other = FeatureTipGroups.ALL_TIPS;
					break;
				case PRO:
					primary = FeatureTipGroups.ALL_TIPS;
					other = FeatureTipGroups.DEFAULT_TIPS;
					break;
				case ENTERPRISE:
					primary = FeatureTipGroups.DEFAULT_TIPS;
					break;
			}
		}
		// Each tip's complete flag is whether this progress set contains it.
		Set<FeatureTip> completed = AchievementTracker.INSTANCE.getProgress();

		// primary tips
		data.append( "updateAchievements( true," );
		data.append( "'" ).append( "achievements-primary" ).append( "'," );
		data.append( "[" );
		for( FeatureTip tip : primary ) {
			data.append( "{ title:\"" ).append( tip.getTitle() ).append( "\", description: \"" ).append( tip.getDescription() ).append( "\", complete: " ).append( completed.contains( tip ) ).append( " }," );
		}
		data.append( "] );" );

		// secondary tips
		if( other != null ) {
			// Copied into an effectively final local so the lambda can capture it.
			final Set<FeatureTip> primaryTips = primary;
			// Drops tips already listed as primary, so no tip appears in both lists.
			Set<FeatureTip> filtered = (Set<FeatureTip>) other.stream().filter( ( one ) -> {
				return !primaryTips.contains( one );
			} ).collect( Collectors.toSet() );
			if( filtered.size() > 0 ) {
				data.append( "updatePageText('achievements-other-description',true,'Explore all the Acme Explorer essential features and unlock new ways to become an expert:');" );
			} else {
				data.append( "updatePageText('achievements-other-description',false,'');" );
			}
			data.append( "updateAchievements( true," );
			data.append( "'" ).append( "achievements-other" ).append( "'," );
			data.append( "[" );
			// max is decremented before the test, so the third pass breaks and at most two
			// filtered tips are written. Which two depends on the set's iteration order.
			int max = 3;
			for( FeatureTip tip : filtered ) {
				max--;
				if( max == 0 ) break;
				data.append( "{ title:\"" ).append( tip.getTitle() ).append( "\", description: \"" ).append( tip.getDescription() ).append( "\", complete: " ).append( completed.contains( tip ) ).append( " }," );
			}
			data.append( "] );" );
		} else {
			data.append( "updateAchievements( false," );
			data.append( "'" ).append( "achievements-other" ).append( "'," );
			data.append( "[] );" );
		}

		script.append( data );

		// progress
		script.append( "updatePageProgress(true, countCompleteAchievementsPercentage());" );
	}

	/**
	 * Appends the script that updates the list of recent connections.
	 * @param script value of the string where the script to execute is accumulated
	 */
	final void appendRecentConnections( StringBuilder script ) {
		// Without a connection manager nothing is appended, so the page keeps whatever list it
		// already shows.
		Collection<MongoConnectionInfo> tempConnections = null;
		if( getConnectionManager() != null ) {
			tempConnections = getConnectionManager().getConnections().stream().map( c -> c.getConnectionInfo() ).toList();
		} else return;
		StringBuilder data = new StringBuilder();
		data.append( "updateRecentConnection(" );
		data.append( shown ).append( ",[" );
		if( tempConnections != null ) {
			for( MongoConnectionInfo connection : tempConnections ) {
				String name = Escaper.DEFAULT.escape( connection.getName() );
				String details = Escaper.DEFAULT.escape( connection.getLastAccessedAgo() );
				// Names and last-accessed text are escaped with Escaper.DEFAULT and then
				// HTML-escaped before going into single-quoted fields of the object literal.
				String name2 = StringEscapeUtils.escapeHtml4( name );
				String details2 = StringEscapeUtils.escapeHtml4( details );
				Color color = connection.getSecrets().getColor();
				String colorValue;
				// A connection without a color is sent as default; otherwise as an rgb string,
				// e.g. red 255, green 128, blue 0 becomes rgb(255,128,0).
				if( color == null ) {
					colorValue = "default";
				} else {
					colorValue = "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
				}
				data.append( String.format( "{guid:'%s', description:'%s', color: '%s', date: '%s', readonly: '%s'}," ,
											connection.getId().toString(), name2, colorValue, details2, connection.isReadOnly() ) );
			}
			// Removes the comma after the last entry, so two connections give
			// updateRecentConnection(true,[{...},{...}]); and none gives
			// updateRecentConnection(true,[]);.
			if( !tempConnections.isEmpty() ) {
				data.setLength( data.length() - 1 );
			}
		}
		data.append( "]);" );
		script.append( data );
	}

	/**
	 * Free or trial licenses get an upgrade description and three links: manage, compare and buy.
	 * A ProLicense gets paragraphs for license ID, email and expiry date, each only when present,
	 * plus the manage link. Any other license gets a legacy text and the manage link.
	 */
	final void appendLicense( StringBuilder script ) {
		AccountDetails details = new AuthManager().getAccountDetails();
		StringBuilder data = new StringBuilder();
		if( app.utils.AppInfo.getLicense().isFree() ||
				app.utils.AppInfo.getLicense().isTrial() ) {
			data.append( "updatePageText('mylicense-description', true, 'Manage your license, or upgrade Acme Explorer Free to a commercial license to unlock the tools to get more done.');" );
			data.append( "updateMyLicense(" ).append( true ).append( ", [" )
					.append( linkEntry( "three://license/manager", "Manage my license" ) )
					.append( ", " ).append( linkEntry( "https://vendor.example/compare/?&utm_medium=quickstarttab&utm_campaign=inapp", "Compare editions" ) )
					.append( ", " ).append( linkEntry( "https://vendor.example/buy/?&utm_medium=quickstarttab&utm_campaign=inapp", "Buy a license" ) )
					.append( "]);" );
		} else {
			LicenseInfo info = app.utils.AppInfo.getLicense();
			if( info instanceof ProLicense ) {
				ProLicense license = (ProLicense) info;
				data.append( "updatePageText('mylicense-description', true," );
				if( StringUtils.isNotEmpty( license.getLicenseId() ) ) {
					data.append( "'<p><strong>License ID: " ).append( license.getLicenseId() ).append( "</strong></p>" );
				}
				if( StringUtils.isNotEmpty( details.getEmail() ) ) {
					// The email is escaped with escapeEcmaScript before it enters the
					// single-quoted string.
					data.append( "<p>Email address: " ).append( StringEscapeUtils.escapeEcmaScript( details.getEmail() ) ).append( "</p>" );
				}
				if( license.getExpiryDate() != null ) {
					data.append( "<p>Expiry date: " ).append( license.getExpiryDate() ).append( "</p>" );
				}
				data.append( "');" );
				data.append( "updateMyLicense(" ).append( true ).append( ", [" )
						.append( linkEntry( "three://license/manager", "Manage my license" ) )
						.append( "]);" );
			} else {
				data.append( "updatePageText('mylicense-description', true, 'Manage or renew your existing legacy license.');" );
				data.append( "updateMyLicense(" ).append( true ).append( ", [" )
						.append( linkEntry( "three://license/manager", "Manage my license" ) )
						.append( "]);" );
			}
		}

		script.append( data );
	}

	/**
	 * Both arguments go in unescaped between single quotes, so a single quote in either would end
	 * the string early.
	 */
	private String linkEntry( String link, String title ) {
		return "{ type: 'link', url: '" + link + "', text: '" + title + "' }";
	}

	/**
	 * Logs every browser failure. On macOS nothing more happens; elsewhere the user is asked
	 * whether to stop showing the quickstart page at startup, and a yes turns the setting off and
	 * saves it at once.
	 */
	private void reportError( Throwable e ) {
		Logger.error( e, "interaction with the browser component has failed." );
		if( Platform.isMac() ) {
			return;
		}
		if( Dialogs.confirm( getShell(), "Quickstart Page Error",
										 "An error has been encountered in attempting to display the Quickstart Page. If this error happens repeatedly, you may wish to disable the Quickstart Page by deselecting the "
												 + "\"Show 'Quickstart' page when " + app.utils.AppInfo.getName() + " starts\" option in the 'Online' tab in Preferences.\n\n"
												 + "Would you like to disable the \"Show 'Quickstart' page when " + app.utils.AppInfo.getName() + " starts\" option now?" ) ) {
			AppSettings.getInstance().setQuickstartOnStartupEnabled( false );
			AppSettings.getInstance().save();
		}
	}

	/**
	 * manager and new open connection UI through runOnDisplay, and clear resets the stored
	 * connections and re-sends the list. Any other string is taken as a connection id.
	 */
	final void handleAction( String action ) {
		switch( action ) {
			case "manager":
				WidgetUtils.runOnDisplay( this, (Runnable) () -> getConnectionManager().openNewConnection( true ) );
				break;
			case "new":
				WidgetUtils.runOnDisplay( this, (Runnable) () -> getConnectionManager().openConnectionDialog() );
				break;
			case "clear":
				getConnectionManager().resetConnections();
				updateRecentConnections();
				break;
			default:
				try {
					// Telemetry is logged before the id is parsed, so a string that is not a UUID
					// is still counted, then fails in UUID.fromString and is logged.
					Telemetry.INSTANCE.logOpenedConnectionFromQuickstartPage();
					getConnectionManager().connectAsync( UUID.fromString( action ), true );
				} catch( IllegalArgumentException e ) {
					Logger.error( e, "Failed to parse the connection target." );
				}
				break;
		}
	}

	/**
	 * Only the manager action has an effect: it opens preferences at the profile and license
	 * category through runOnDisplay.
	 */
	final void handleManagerAction( String action ) {
		if( action.equals( "manager" ) ) {
			WidgetUtils.runOnDisplay( this, (Runnable) () -> PreferencesDialogs.open( getShell(), PreferenceCategoryType.PROFILE_AND_LICENSE ) );
		}
	}

	@Override
	public void onHidden() {
		shown = false;
	}

	@Override
	public void onShown() {
		shown = true;
	}

	/**
	 * Skips all updates until the template's load marker is present, then queues three scripts
	 * that run later on the UI thread.
	 */
	@Override
	public void refresh() {
		if( !isPageReady() ) return;
		updateAll();
		updateRecentConnections();
		updateAchievements2();
	}

	/**
	 * Passes focus on to the browser while it exists, and returns true whether or not the browser
	 * took focus.
	 */
	@Override
	public boolean setFocus() {
		super.setFocus();
		if( !WidgetUtils.isDisposed( browser ) ) {
			browser.setFocus();
		}
		return true;
	}

	/**
	 * Returns a new settings node on every call.
	 */
	@Override
	public DocumentNode getState() {
		return this.createSettings();
	}
}
