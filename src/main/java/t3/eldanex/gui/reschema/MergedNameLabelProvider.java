/*
 * Labels document nodes in the schema tree by name and adds the name they were merged with when
 * the view's mergedWith map has an entry for the node's key; other objects get an empty label.
 */
package t3.eldanex.gui.reschema;

import app.utils.docsview.BaseLabelProvider;
import app.utils.document.DocumentNode;

class MergedNameLabelProvider extends BaseLabelProvider {

    final SchemaTreeView view;

    MergedNameLabelProvider(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public String getText(final Object o) {
        if (o instanceof DocumentNode) {
            var node = (DocumentNode) o;
            var nodeName = node.getName();
            if (view.mergedWith.containsKey(node.getKey()))
                nodeName = nodeName + " (merged with " + (String) view.mergedWith.get(node.getKey()) + ")";
            return nodeName;
        }
        return "";
    }
}
