package t3.utils.export.imports;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.formatoptions.FormatOption;

/**
 * Restores a mongodump folder or archive with mongorestore: the restore options it runs with and
 * one format option per collection, naming the namespace it is restored as.
 */
public class BsonImportItem extends ExportItem {
	private final Path source;
	private final ExportOptions restoreOptions;
	private final List<FormatOption> formatOptions;

	public BsonImportItem(Path source, ExportOptions restoreOptions, List<FormatOption> formatOptions, Target target) {
		super(target);
		this.source = source;
		this.restoreOptions = restoreOptions;
		this.formatOptions = new ArrayList<>(formatOptions);
	}

	/** The dump folder or archive file. */
	public Path getSource() {
		return source;
	}

	public ExportOptions getRestoreOptions() {
		return restoreOptions;
	}

	public List<FormatOption> getFormatOptions() {
		return formatOptions;
	}
}
