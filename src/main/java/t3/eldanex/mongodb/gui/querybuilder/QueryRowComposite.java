package t3.eldanex.mongodb.gui.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * One section of the query builder (query, projection or sort): a title and an include toggle in
 * its first row, and the section's editor below them across both columns.
 */
class QueryRowComposite extends Composite {

	QueryRowComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(5, 3)
				.spacing(5, 3).build());
		setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
	}
}
