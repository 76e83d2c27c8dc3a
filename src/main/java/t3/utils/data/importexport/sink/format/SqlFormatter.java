package t3.utils.data.importexport.sink.format;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.mongo.DocumentCodec;

/**
 * Writes exported documents to a SQL script: one INSERT a document into a table named after the
 * collection, embedded documents and arrays as JSON text.
 */
public class SqlFormatter implements OutputTarget {

	private final String title;
	private final SqlOptions options;
	private InputSource source;
	private String tableName;

	/**
	 * @param title "database: collection"; the part after the colon names the table. A database's
	 *        unit has no collection ("database: null"): each of its collections is written to a
	 *        file named after it, whose name names the table then.
	 */
	public SqlFormatter(String title, SqlOptions options) {
		this.title = title;
		this.options = options;
	}

	@Override
	public void start(InputSource source) throws IOException {
		this.source = source;
		String collection = title.substring(title.indexOf(':') + 1).trim();
		tableName = !"null".equals(collection) ? collection
				: Paths.get(source.getDisplayString()).getFileName().toString().replaceFirst("\\.sql$", "");
		source.getWriter().write("-- " + title.substring(0, title.indexOf(':') + 1) + " " + tableName + "\n");
	}

	@Override
	public void write(Collection2 document) throws IOException {
		Document values = DocumentCodec.toDocument(document);

		Writer writer = source.getWriter();
		writer.write("INSERT INTO " + quoteName(tableName) + " (");
		writer.write(values.keySet().stream().map(SqlFormatter::quoteName).collect(Collectors.joining(", ")));
		writer.write(") VALUES (");
		writer.write(values.values().stream().map(SqlFormatter::literal).collect(Collectors.joining(", ")));
		writer.write(");\n");
	}

	private static String quoteName(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String literal(Object value) {
		if (value == null)
			return "NULL";
		if (value instanceof Number)
			return value.toString();
		if (value instanceof Boolean)
			return (Boolean) value ? "TRUE" : "FALSE";
		String text = value instanceof Document ? ((Document) value).toJson()
				: value instanceof List ? new Document("v", value).toJson().replaceFirst("^\\{\"v\": ", "").replaceFirst("}$", "")
				: value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()).toString()
				: value.toString();
		return "'" + text.replace("'", "''") + "'";
	}

	@Override
	public void close() throws IOException {
		if (source != null)
			source.getWriter().flush();
	}

	@Override
	public String getDisplayString() {
		return source == null ? "SQL " + title : "SQL " + source.getDisplayString();
	}
}
