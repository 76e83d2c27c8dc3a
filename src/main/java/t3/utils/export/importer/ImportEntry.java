package t3.utils.export.importer;

import java.nio.file.Path;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.export.DuplicateMode;

/**
 * One row of the JSON import table: a source file with the database and collection it is
 * imported into, what happens to documents whose _id exists already, and its data masking.
 */
public class ImportEntry
{
	/**
	 * A JSON file chosen for import.
	 */
	public static class Source
	{
		private final Path path;

		public Source(Path path)
		{
			this.path = path;
		}

		public Path getPath()
		{
			return path;
		}

		public String getDisplayName()
		{
			return path.getFileName() != null ? path.getFileName().toString() : path.toString();
		}
	}

	private final Source source;
	private String databaseName;
	private String targetCollection;
	private DuplicateMode duplicateMode = DuplicateMode.OVERWRITE_EXISTING;
	private final DataMaskingModel maskingModel;

	public ImportEntry(Source source, String databaseName, String targetCollection,
			DataMaskingModel maskingModel)
	{
		this.source = source;
		this.databaseName = databaseName;
		this.targetCollection = targetCollection;
		this.maskingModel = maskingModel;
	}

	public Source getSource()
	{
		return source;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}

	public String getTargetCollection()
	{
		return targetCollection;
	}

	public void setTargetCollection(String targetCollection)
	{
		this.targetCollection = targetCollection;
	}

	public DuplicateMode getDuplicateMode()
	{
		return duplicateMode;
	}

	public void setDuplicateMode(DuplicateMode duplicateMode)
	{
		this.duplicateMode = duplicateMode;
	}

	/** The insertion mode as the table shows it. */
	public String getInsertionMode()
	{
		return duplicateMode.toLongDescription();
	}

	public DataMaskingModel getMaskingModel()
	{
		return maskingModel;
	}
}
