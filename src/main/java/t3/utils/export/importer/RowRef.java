package t3.utils.export.importer;

/**
 * Represents a single row in a {@link RowModel}.
 * Includes methods to access row properties like label, value, description, etc.
 */
public class RowRef
{
	/**
	 * The row index is fixed at construction, so a RowRef only stays valid while the model's
	 * label, value, disabled and description storage keep that row at the same index.
	 */
	private final int rowIndex;
	final RowModel model;

	RowRef(RowModel model, int rowIndex)
	{
		this.model = model;
		this.rowIndex = rowIndex;
	}

	int getRowIndex()
	{
		return rowIndex;
	}

	RowModel getModel()
	{
		return model;
	}

	public String getLabel()
	{
		return (String)model.labels.get(rowIndex);
	}

	t3.utils.export.ColumnValue getValue()
	{
		return model.values[rowIndex];
	}

	void setValue(t3.utils.export.ColumnValue value)
	{
		model.values[rowIndex] = value;
	}

	boolean isEnabled()
	{
		// The model stores a disabled flag, so this negates it; a row that was never marked
		// disabled reads as enabled.
		return !model.disabled[rowIndex];
	}

	void setEnabled(boolean enabled)
	{
		model.disabled[rowIndex] = !enabled;
	}

	public String getDescription()
	{
		return (String)model.descriptions.get(rowIndex);
	}

	public void setDescription(String description)
	{
		model.descriptions.set(rowIndex, description);
	}
}
