package t3.utils.y.d.a.b;

import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.swt.widgets.Shell;

import app.utils.ClipboardUtils;
import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.widgets.WidgetUtils;

/**
 * Collects the text of an export in memory and puts it on the clipboard of the shell's display
 * when the export closes.
 */
public class ShellSink extends InputSource {

    private final Shell shell;

    private StringWriter writer;

    public ShellSink(Shell shell) {
        super(null);
        this.shell = shell;
    }

    @Override
    public void open() {
        writer = new StringWriter();
    }

    @Override
    public Writer getWriter() {
        if (writer == null) {
            throw new IllegalStateException(getDisplayString() + " is not open");
        }
        return writer;
    }

    @Override
    public String getDisplayString() {
        return "clipboard";
    }

    @Override
    public void close() {
        if (writer == null) {
            return;
        }
        String text = writer.toString();
        writer = null;
        // The export runs in the background; the clipboard can only be set on the UI thread.
        WidgetUtils.runOnUiThread(shell, () -> ClipboardUtils.copyText(text));
    }
}
