/*
 * Label provider that matches the row's target connection id against the view's target connections
 * and shows the database label built from that connection and the configured database name.
 */
package t3.compare2;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.compare.CollectionConfig;
import app.diff.rows.TreeComparisonRow;
import app.utils.connman.Connection2;
import t3.utils.widgets.ImageLabelProvider;

class TargetLabelProvider extends ImageLabelProvider {

  final ComparisonTab view;

  TargetLabelProvider(ComparisonTab table) {
    super();
    this.view = table;
  }

  public StyledString getStyledText(Object element) {
    TreeComparisonRow comparisonRow = (TreeComparisonRow)element;
    CollectionConfig config = comparisonRow.getTargetConfig();
    Connection2 targetConnection = null;
    // Every connection is scanned, so a repeated id yields the last match, and no match passes
    // null on.
    for (Connection2 connection : (List<Connection2>)view.targetConnections) {
      if (Objects.equals(config.getConnectionId(), connection.getId())) {
        targetConnection = connection;
      }
    }
    return new StyledString(Connection2.databaseLabel(targetConnection, config.getDatabaseName()));
  }

}
