/*
 * Label provider that shows, for each comparison row, the connection name from the row's target
 * configuration.
 */
package t3.compare2;

import org.eclipse.jface.viewers.StyledString;

import app.compare.CollectionConfig;
import app.diff.rows.TreeComparisonRow;
import t3.utils.widgets.ImageLabelProvider;

class DocumentLabelProvider extends ImageLabelProvider {

  final ComparisonTab view;

  DocumentLabelProvider(ComparisonTab table) {
    super();
    this.view = table;
  }

  public StyledString getStyledText(Object element) {
    // Elements must be comparison rows; any other type fails the cast.
    TreeComparisonRow comparisonRow = (TreeComparisonRow)element;
    CollectionConfig config = comparisonRow.getTargetConfig();
    return new StyledString(config.getConnectionName());
  }

}
