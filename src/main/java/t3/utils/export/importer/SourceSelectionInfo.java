/*
 * Presents an ExportPage's source connection, database and collection as a ContentPiece. The
 * selection counts as incomplete when any of the three is null: the name getters then return null,
 * the placeholder asks for a source collection, and the read-only lock is off. Once all three are
 * set, the lock is on only when the edition has READ_ONLY_LOCK and the source connection is
 * read-only.
 */
package t3.utils.export.importer;

import app.utils.AppInfo;
import app.utils.EditionFeature;

class SourceSelectionInfo implements t3.utils.export.ContentPiece
{
	final ExportPage page;

	SourceSelectionInfo(ExportPage page)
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
		return this.page.sourceConnection.getConnection().getName();
	}

	@Override
	public String getDatabaseName()
	{
		if (isIncomplete())
		{
			return null;
		}
		return this.page.sourceDatabase;
	}

	@Override
	public String getCollectionName()
	{
		if (isIncomplete())
		{
			return null;
		}
		return this.page.sourceCollection;
	}

	/**
	 * Labels are built even for an incomplete selection, so describeDatabase and
	 * describeCollection may receive a null connection.
	 */
	@Override
	public String getDatabaseLabel()
	{
		return describeDatabase(page.sourceConnection);
	}

	@Override
	public String getCollectionLabel()
	{
		return describeCollection(page.sourceConnection);
	}

	@Override
	public String getPlaceholder()
	{
		if (isIncomplete())
		{
			return "Select source collection";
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
				&& this.page.sourceConnection.getConnection().isReadOnly();
	}

	/**
	 * This check guards every getter that dereferences sourceConnection, so getConnection() is
	 * called only when all three fields are set.
	 */
	private boolean isIncomplete()
	{
		return page.sourceConnection == null
				|| page.sourceDatabase == null
				|| page.sourceCollection == null;
	}
}
