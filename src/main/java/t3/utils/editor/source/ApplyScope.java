package t3.utils.editor.source;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.DocUrls;

/**
 * Opens the help page of a ScriptEditor's help topic in the system browser; a topic is a page
 * path under the documentation site, or a full URL.
 */
class ApplyScope {

    private ApplyScope() {
    }

    static void open(Shell shell, String topic, boolean fallbackToIndex) {
        String url;
        if (topic == null || topic.isEmpty()) {
            if (!fallbackToIndex) return;
            url = DocUrls.HELP_PAGE.toUrl();
        } else if (topic.contains("://")) {
            url = topic;
        } else {
            url = DocUrls.docsUrl.toUrl() + topic;
        }

        if (!Program.launch(url)) {
            Logger.warn("Could not open help page " + url);
        }
    }
}
