package t3.utils.data.importexport.sink.format;

import java.io.IOException;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.mongo.DocumentCodec;
import t3.utils.time.ShellContexts;

/**
 * Writes exported documents to a CSV file: a header of the options' fields, then of every other
 * field of the documents that is not unticked, then one record a document, with embedded documents
 * and arrays as JSON and dates in ISO form with their milliseconds, as the JSON export writes them.
 */
public class CsvFormatter implements OutputTarget {

	private final CsvOptions options;
	private InputSource source;
	private CSVPrinter printer;
	private Set<String> columns;
	private List<Document> documents;

	public CsvFormatter(CsvOptions options) {
		this.options = options;
	}

	@Override
	public void start(InputSource source) throws IOException {
		this.source = source;
		this.columns = options.fields == null ? new LinkedHashSet<>() : new LinkedHashSet<>(options.fields);
		this.documents = new ArrayList<>();
		CSVFormat format = CSVFormat.DEFAULT.withDelimiter(options.delimiter).withQuote(options.quoteChar)
				.withRecordSeparator(options.unixLineEnding ? "\n" : "\r\n");
		printer = new CSVPrinter(source.getWriter(), format);
	}

	@Override
	public void write(Collection2 document) throws IOException {
		Document values = DocumentCodec.toDocument(document);
		for (String field : values.keySet())
			if (options.unticked == null || !options.unticked.contains(field))
				columns.add(field);
		documents.add(values);
	}

	/** Writes the header, then the records, as the columns of every document's fields are known only now. */
	@Override
	public void close() throws IOException {
		if (printer == null)
			return;
		if (!documents.isEmpty())
			printer.printRecord(columns);
		for (Document values : documents) {
			List<Object> record = new ArrayList<>();
			for (String column : columns) {
				Object value = values.get(column);
				record.add(value instanceof Document ? ((Document) value).toJson()
						: value instanceof List ? new Document("v", value).toJson().replaceFirst("^\\{\"v\": ", "").replaceFirst("}$", "")
						: value instanceof Date ? ShellContexts.dateFormatter().format(((Date) value).toInstant().atOffset(ZoneOffset.UTC))
						: value);
			}
			printer.printRecord(record);
		}
		documents.clear();
		printer.flush();
	}

	@Override
	public String getDisplayString() {
		return source == null ? "CSV" : "CSV " + source.getDisplayString();
	}
}
