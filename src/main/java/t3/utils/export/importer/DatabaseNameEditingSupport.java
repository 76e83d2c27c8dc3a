/*
 * Cell editing for the "Target Database" column of JsonImportTable. It reads the entry's database
 * name and, on an edit, validates the new name with NameValidator before storing it.
 */
package t3.utils.export.importer;

import java.util.List;

import app.utils.NameValidator;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.ViewerEditingSupport;

/**A {@link ViewerEditingSupport} for the "Target Database" column.
 *
 */
class DatabaseNameEditingSupport extends ViewerEditingSupport
{
	final JsonImportTable page;

	public DatabaseNameEditingSupport(JsonImportTable page)
	{
		super(page.viewer);
		this.page = page;
	}

	@Override
	protected Object getValue(Object element)
	{
		return ((ImportEntry)element).getDatabaseName();
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		String db = (String)value;

		List issues = NameValidator.validate(db);

		// Any reported issue rejects the name: each issue becomes one line of the error dialog and
		// the entry keeps its old value.
		if (!issues.isEmpty())
		{
			String info = "Invalid Database Name";
			String expl = String.join("\n", issues);

			Dialogs.showError(this.page.getShell(), info, expl);
			return;
		}

		((ImportEntry)element).setDatabaseName(db);

		// Only this row is relabelled; the table owner is then told through onEdited.
		this.page.viewer.update(element, null);
		this.page.onEdited.run();
	}
}
