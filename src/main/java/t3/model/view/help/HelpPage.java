package t3.model.view.help;

import java.util.Locale;

import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import app.utils.DocUrls;

/**
 * Opens the documentation page of a screen, named by its title, in the system browser.
 */
public class HelpPage {

    /** The address of the page for a title: "Connection Manager" is docs/connection-manager/. */
    public static String urlFor(String title) {
        String slug = title.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return DocUrls.docsUrl.toUrl() + slug + "/";
    }

    /** Opens the page; false when no browser could be started. */
    public boolean show(String title) {
        String url = urlFor(title);
        boolean opened = Program.launch(url);
        if (!opened) {
            Logger.warn("Could not open help page " + url);
        }
        return opened;
    }
}
