package t3.utils.export.importer;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.ViewerEditingSupport;

/**
 * Edits the "Target Collection" column of the JSON import table.
 */
class CollectionNameEditingSupport extends ViewerEditingSupport
{
	final JsonImportTable page;

	public CollectionNameEditingSupport(JsonImportTable page)
	{
		super(page.viewer);
		this.page = page;
	}

	@Override
	protected Object getValue(Object element)
	{
		return ((ImportEntry)element).getTargetCollection();
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		String collection = (String)value;
		if (collection == null || collection.isEmpty() || collection.indexOf('$') >= 0 || collection.indexOf('\0') >= 0)
		{
			Dialogs.showError(this.page.getShell(), "Invalid Collection Name",
					"The collection name cannot be empty or contain '$' or the null character.");
			return;
		}

		((ImportEntry)element).setTargetCollection(collection);

		this.page.viewer.update(element, null);
		this.page.onEdited.run();
	}
}
