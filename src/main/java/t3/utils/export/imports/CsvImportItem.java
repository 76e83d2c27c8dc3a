package t3.utils.export.imports;

import t3.utils.export.DataLocation;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Imports a CSV file into a collection, read with the given delimiter, quote and line ending.
 */
public class CsvImportItem extends ExportItem {
	private final DataLocation source;
	private final CsvOptions parserSettings;

	public CsvImportItem(DataLocation source, CsvOptions parserSettings, Target target) {
		super(target);
		this.source = source;
		this.parserSettings = parserSettings;
	}

	public DataLocation getSource() {
		return source;
	}

	public CsvOptions getParserSettings() {
		return parserSettings;
	}
}
