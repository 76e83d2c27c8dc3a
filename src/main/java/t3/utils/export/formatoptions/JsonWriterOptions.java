package t3.utils.export.formatoptions;

import t3.utils.export.ExportFormat;

/**
 * How a JSON export writes its documents: the JSON flavour, and whether they form one array or
 * are separated by commas.
 */
public class JsonWriterOptions {

	public final ExportFormat format;
	public boolean exportAsArray;
	public boolean commasBetweenDocuments;

	public JsonWriterOptions(ExportFormat format) {
		this.format = format;
	}
}
