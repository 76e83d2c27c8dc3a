/*
 * Label provider that finds the row's target connection by id among the view's target connections
 * and shows the formatted database and collection name for it.
 */
package t3.compare2;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.compare.CollectionConfig;
import app.diff.rows.TreeComparisonRow;
import app.utils.connman.Connection2;
import t3.utils.widgets.ImageLabelProvider;

class MetadataLabelProvider extends ImageLabelProvider {

  final ComparisonTab view;

  MetadataLabelProvider(ComparisonTab view) {
    super();
    this.view = view;
  }

  public StyledString getStyledText(Object element) {
    TreeComparisonRow comparisonRow = (TreeComparisonRow)element;
    CollectionConfig config = comparisonRow.getTargetConfig();
    Connection2 targetConnection = null;
    // The loop does not stop at a match, so if ids repeat the last match wins; with no match the
    // connection passed on stays null.
    for (Connection2 connection : (List<Connection2>)view.targetConnections) {
      if (Objects.equals(config.getConnectionId(), connection.getId())) {
        targetConnection = connection;
      }
    }
    return new StyledString(Connection2.formatCollection(targetConnection, config.getDatabaseName(), config.getCollectionName()));
  }

}
