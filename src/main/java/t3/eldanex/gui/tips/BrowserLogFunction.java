/*
 * Function callable from page script in the welcome browser: each call builds a script from the
 * panel's sections, logs it at debug level and runs it in the browser when the page is ready.
 */
package t3.eldanex.gui.tips;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

class BrowserLogFunction extends BrowserFunction {

    final WelcomeTabWebPanel owner;

    BrowserLogFunction(WelcomeTabWebPanel owner, Browser browser, String name) {
        super(browser, name);
        this.owner = owner;
    }

    @Override
    public Object function(Object[] arguments) {

        // Returns null at once if the function or the display is already disposed.
        if (isDisposed()) return null;
        Display dsp = owner.getDisplay();
        if (dsp.isDisposed()) return null;

        var bld = new StringBuilder();
        owner.appendTitle(bld);
        owner.appendSubtitle(bld);
        owner.appendLicense(bld);
        owner.appendHighlights(bld);
        owner.appendRecentConnections(bld);
        owner.appendAchievements(bld);
        Logger.debug(bld.toString());
        
        // Runs later on the UI thread, and only if the page is ready then; otherwise this call's
        // script is dropped.
        dsp.asyncExec(() -> {
            if (owner.isPageReady()) {
                owner.runScript(bld.toString());
            }
        });

        return null;
    }
}
