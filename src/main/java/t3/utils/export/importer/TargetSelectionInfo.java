/*
 * Presents the ExportPage's target side as a ContentPiece: the target connection name, database
 * and collection, labels for them, a placeholder and a read-only lock flag. Until connection,
 * database and collection are all non-null, the names are null, the placeholder reads "Select
 * target collection" and the lock stays off. Afterwards the lock requires both the READ_ONLY_LOCK
 * edition feature and a read-only target connection.
 */
package t3.utils.export.importer;

import app.utils.AppInfo;
import app.utils.EditionFeature;

class TargetSelectionInfo implements t3.utils.export.ContentPiece
{
	final ExportPage page;

	TargetSelectionInfo(ExportPage page)
	{
		this.page = page;
	}

	@Override
	public String getName()
	{
		return page.getNode().getName();
	}

	@Override
	public String getConnectionName()
	{
		if (isIncomplete())
		{
			return null;
		}
		return this.page.targetConnection.getConnection().getName();
	}

	@Override
	public String getDatabaseName()
	{
		if (isIncomplete())
		{
			return null;
		}
		return this.page.targetDatabase;
	}

	@Override
	public String getCollectionName()
	{
		if (isIncomplete())
		{
			return null;
		}
		return this.page.targetCollection;
	}

	@Override
	public String getDatabaseLabel()
	{
		// Unlike the name getters, the labels skip the completeness check and pass
		// page.targetConnection on even while it is null.
		return describeDatabase(page.targetConnection);
	}

	@Override
	public String getCollectionLabel()
	{
		return describeCollection(page.targetConnection);
	}

	@Override
	public String getPlaceholder()
	{
		if (isIncomplete())
		{
			return "Select target collection";
		}
		return null;
	}

	@Override
	public boolean isReadOnlyLocked()
	{
		if (isIncomplete())
		{
			return false;
		}
		return AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK)
				&& this.page.targetConnection.getConnection().isReadOnly();
	}

	/**
	 * Any one missing part counts as incomplete; for example, a chosen connection and database
	 * without a collection still yields null names and the placeholder.
	 */
	private boolean isIncomplete()
	{
		return page.targetConnection == null
				|| page.targetDatabase == null
				|| page.targetCollection == null;
	}
}
