/*
 * Passes every resize of the control it is attached to on to the query builder, which then resizes
 * its content.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

public class ContainerResizeListener extends ControlAdapter
{

    final QueryBuilder builder;

    public ContainerResizeListener(QueryBuilder queryBuilder) { super(); builder = queryBuilder; }

    public void controlResized(ControlEvent e) {
        builder.resizeContent();
    }
}
