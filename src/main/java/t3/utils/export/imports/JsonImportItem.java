package t3.utils.export.imports;

import t3.utils.export.DataLocation;

/**
 * Imports a JSON file or other location into a collection, optionally validating the JSON first.
 */
public class JsonImportItem extends ExportItem {
	private final DataLocation source;
	private final boolean validationEnabled;

	public JsonImportItem(DataLocation source, Target target, boolean validationEnabled) {
		super(target);
		this.source = source;
		this.validationEnabled = validationEnabled;
	}

	public DataLocation getSource() {
		return source;
	}

	public boolean isValidationEnabled() {
		return validationEnabled;
	}
}
