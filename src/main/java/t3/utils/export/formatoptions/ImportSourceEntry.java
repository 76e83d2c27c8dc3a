package t3.utils.export.formatoptions;

import java.nio.file.Path;

/**
 * A collection file of a dump folder chosen for restore: the database folder and the file, and
 * the namespace it is restored into (at first the one it was dumped from).
 */
public class ImportSourceEntry extends FormatOption {

	private final Path folder;
	private final Path file;

	public ImportSourceEntry(Path folder, Path file, String databaseName, String collectionName) {
		super(databaseName, collectionName, databaseName, collectionName);
		this.folder = folder;
		this.file = file;
	}

	public Path getFolder() {
		return folder;
	}

	public Path getFile() {
		return file;
	}
}
