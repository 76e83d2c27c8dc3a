package t3.utils.y.d.a.a;

import java.io.IOException;
import java.io.Writer;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.json.JsonFormatter;

/**
 * Writes documents as text in the format that the documents view shows and copies them (shell or
 * JSON, as the preferences choose), one document after another.
 */
public class FormatWriter implements OutputTarget {

    private final JsonFormatter formatter = new JsonFormatter();

    private InputSource source;

    private boolean first = true;

    /** The options hold the defaults of the clipboard and shell output, which the preferences give. */
    public FormatWriter(FormatOptions options) {
    }

    @Override
    public void start(InputSource source) throws IOException {
        this.source = source;
        first = true;
    }

    @Override
    public void write(Collection2 document) throws IOException {
        Writer writer = source.getWriter();
        if (!first) {
            writer.write('\n');
        }
        writer.write(formatter.writer().format(document).text);
        first = false;
    }

    @Override
    public void close() throws IOException {
        if (source != null) {
            source.getWriter().flush();
        }
    }

    @Override
    public String getDisplayString() {
        return source == null ? "Text" : "Text to " + source.getDisplayString();
    }
}
