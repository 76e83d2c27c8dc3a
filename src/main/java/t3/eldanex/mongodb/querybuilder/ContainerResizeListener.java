package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ContainerResizeListener extends ControlAdapter
{

    final QueryBuilder builder;

    ContainerResizeListener(QueryBuilder queryBuilder) { super(); builder = queryBuilder; }

    public void controlResized(ControlEvent e) {
        // Any resize of the container makes the builder resize its content.
        builder.resizeContent();
    }
}
