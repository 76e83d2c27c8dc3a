package t3.utils.data.importexport.sink.format;

import java.io.IOException;
import java.io.Writer;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.ExportFormat;
import t3.utils.export.formatoptions.JsonWriterOptions;
import t3.utils.mongo.DocumentCodec;

/**
 * Writes exported documents to a JSON file in mongo shell or mongoexport notation, one document a
 * line, or as one array.
 */
public class JsonFormatter implements OutputTarget {

	private final JsonWriterOptions options;
	private final JsonWriterSettings settings;
	private InputSource source;
	private boolean first = true;

	public JsonFormatter(JsonWriterOptions options) {
		this.options = options;
		this.settings = JsonWriterSettings.builder()
				.outputMode(options.format == ExportFormat.JSON_MONGO_SHELL ? JsonMode.SHELL : JsonMode.RELAXED).build();
	}

	@Override
	public void start(InputSource source) throws IOException {
		this.source = source;
		first = true;
		if (options.exportAsArray)
			source.getWriter().write("[\n");
	}

	@Override
	public void write(Collection2 document) throws IOException {
		Writer writer = source.getWriter();
		// An array always needs its commas; plain output has them only when asked for.
		if (!first && (options.exportAsArray || options.commasBetweenDocuments))
			writer.write(",\n");
		else if (!first)
			writer.write("\n");
		writer.write(DocumentCodec.toDocument(document).toJson(settings));
		first = false;
	}

	@Override
	public void close() throws IOException {
		if (source == null)
			return;
		Writer writer = source.getWriter();
		writer.write(options.exportAsArray ? "\n]\n" : "\n");
		writer.flush();
	}

	@Override
	public String getDisplayString() {
		return source == null ? "JSON" : "JSON " + source.getDisplayString();
	}
}
