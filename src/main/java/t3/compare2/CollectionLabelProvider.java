package t3.compare2;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.compare.CollectionConfig;
import app.diff.rows.TreeComparisonRow;
import app.utils.connman.Connection2;
import t3.utils.widgets.ImageLabelProvider;

/**
 * Labels a row with its database and collection on its source connection.
 */
class CollectionLabelProvider extends ImageLabelProvider {

  final ComparisonTab view;

  CollectionLabelProvider(ComparisonTab view) {
    super();
    this.view = view;
  }

  public StyledString getStyledText(Object element) {
    TreeComparisonRow comparisonRow = (TreeComparisonRow)element;
    CollectionConfig config = comparisonRow.getSourceConfig();
    Connection2 sourceConnection = null;
    for (Connection2 connection : (List<Connection2>)view.sourceConnections) {
      if (Objects.equals(config.getConnectionId(), connection.getId())) {
        sourceConnection = connection;
      }
    }
    return new StyledString(Connection2.formatCollection(sourceConnection, config.getDatabaseName(), config.getCollectionName()));
  }

}
