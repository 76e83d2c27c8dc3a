package t3.utils.data.importexport.sink.format;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.mongo.DocumentCodec;

/**
 * Writes exported documents to a CSV file: a header of the first document's fields, then one
 * record a document, with embedded documents and arrays as JSON.
 */
public class CsvFormatter implements OutputTarget {

	private final CsvOptions options;
	private InputSource source;
	private CSVPrinter printer;
	private List<String> columns;

	public CsvFormatter(CsvOptions options) {
		this.options = options;
	}

	@Override
	public void start(InputSource source) throws IOException {
		this.source = source;
		this.columns = null;
		CSVFormat format = CSVFormat.DEFAULT;
		Object delimiter = ((Map) options.toMap()).get("delimiter");
		if (delimiter != null && !delimiter.toString().isEmpty())
			format = format.withDelimiter(delimiter.toString().charAt(0));
		printer = new CSVPrinter(source.getWriter(), format);
	}

	@Override
	public void write(Collection2 document) throws IOException {
		Document values = DocumentCodec.toDocument(document);
		if (columns == null) {
			columns = new ArrayList<>(values.keySet());
			printer.printRecord(columns);
		}
		List<Object> record = new ArrayList<>();
		for (String column : columns) {
			Object value = values.get(column);
			record.add(value instanceof Document ? ((Document) value).toJson()
					: value instanceof List ? new Document("v", value).toJson().replaceFirst("^\\{\"v\": ", "").replaceFirst("}$", "")
					: value);
		}
		printer.printRecord(record);
	}

	@Override
	public void close() throws IOException {
		if (printer != null)
			printer.flush();
	}

	@Override
	public String getDisplayString() {
		return source == null ? "CSV" : "CSV " + source.getDisplayString();
	}
}
