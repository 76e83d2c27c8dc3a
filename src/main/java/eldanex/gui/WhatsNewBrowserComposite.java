/*
 * A tab panel hosting an embedded browser for a what's-new page, which subclasses fill with
 * content. The constructor builds a themed grid with the browser in it. Later, executeScript runs
 * scripts on the UI thread, but only once the loaded page contains an executeOnLoad(); call. At
 * that point the browser is shown if it was hidden, and the current app version is saved as the
 * highest shown. The tab reports that it cannot be closed and has no tab folder.
 */
package eldanex.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.gui.TabContent;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.uuid.AppSettings;
import t3.utils.connman.version.SimpleVersion;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ItemHandler;

public abstract class WhatsNewBrowserComposite extends ItemHandler implements TabContent {
	protected final Browser browser;

	@Override
	public boolean allowsClose() {
		return false;
	}

	protected WhatsNewBrowserComposite(Composite parent) throws SWTError {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().build());
		Color color = Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE));
		setBackground(color);

        // If the browser cannot be created, the half-built panel is disposed before the error is
        // rethrown to the caller.
        try {
			browser = new Browser(this, SWT.NONE);
		} catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser for What's New Page");
            dispose();
            throw e;
		}
        if (ThemeSettings.instance.hideBrowserUntilLoaded()) {
        	browser.setVisible(false);
        }
        browser.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		browser.setJavascriptEnabled(true);
		addDisposeListener(e -> browser.close());

		// Setting doit to false suppresses the browser's own context menu.
		browser.addMenuDetectListener(e->e.doit = false);
		browser.addLocationListener(new BrowserLocationListener(this));
	}

	protected String loadJQuery() throws IOException {
		try (InputStream inputStream = WhatsNewBrowserComposite.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
			return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		}
	}

    public void executeScript(final String scriptString) {
    	if (this.isDisposed()) {
    		return;
    	}

		final Display display = getDisplay();
		if (display.isDisposed()) {
            return;
		}

		// The script runs later on the UI thread, so the browser may have been disposed by then
		// and is checked again.
		display.asyncExec(() -> {
			try {
				if (WidgetUtils.isDisposed(browser)) {
					return;
				}
				if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
					browser.evaluate(scriptString);
					if (ThemeSettings.instance.hideBrowserUntilLoaded()) {
						browser.setVisible(true);
					}

					// If the app version cannot be parsed, null is stored.
					AppSettings.getInstance().setWhatsNewHighestVersionShown(SimpleVersion.fromString(AppInfo.getVersion()).orElse(null));
					AppSettings.getInstance().save();
				}

			} catch (Exception error) {
				logError(error);
			}
		});
	}


	protected void logError(Throwable error) {
		Logger.error(error, "interaction with the browser component has failed.");
	}

	@Override
	public boolean setFocus() {
		super.setFocus();
		// Returns true whether or not the browser was still there to take focus.
		if (!WidgetUtils.isDisposed(browser)) {
			browser.setFocus();
			return true;
		}

		return true;
	}

	@Override
	public CTabFolder getTabFolder() {
		return null;
	}
}
