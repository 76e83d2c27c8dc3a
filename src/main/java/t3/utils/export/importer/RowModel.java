package t3.utils.export.importer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.export.ColumnValue;

/**
 * The rows of an option table, kept column by column: labels, values, disabled flags and
 * descriptions at the same index; {@link RowRef} reads and writes one row.
 */
public class RowModel
{
	final List<String> labels;
	final ColumnValue[] values;
	final boolean[] disabled;
	final List<String> descriptions;

	public RowModel(List<String> labels, List<ColumnValue> values)
	{
		this.labels = new ArrayList<>(labels);
		this.values = values.toArray(new ColumnValue[0]);
		this.disabled = new boolean[this.values.length];
		this.descriptions = new ArrayList<>(Collections.nCopies(this.values.length, (String)null));
	}

	public int size()
	{
		return values.length;
	}

	public RowRef row(int index)
	{
		return new RowRef(this, index);
	}
}
