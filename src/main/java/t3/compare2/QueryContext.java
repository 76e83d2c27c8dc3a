package t3.compare2;

import org.eclipse.jface.viewers.StyledString;

import app.diff.rows.TreeComparisonRow;
import t3.utils.widgets.ImageLabelProvider;

/**
 * Labels a row with the name of its source connection.
 */
class QueryContext extends ImageLabelProvider {

  final ComparisonTab view;

  QueryContext(ComparisonTab view) {
    super();
    this.view = view;
  }

  public StyledString getStyledText(Object element) {
    TreeComparisonRow comparisonRow = (TreeComparisonRow)element;
    return new StyledString(comparisonRow.getSourceConfig().getConnectionName());
  }

}
