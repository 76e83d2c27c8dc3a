/*
 * Double-clicking the projection empty panel adds a blank field to the panel's container: addField
 * with an empty name gives an included, focused editor above the placeholder.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ProjectionDoubleClickListener extends MouseAdapter
{

    final ProjectionEmptyPanel panel;

    ProjectionDoubleClickListener(ProjectionEmptyPanel emptyPanel) {
        super();
        panel = emptyPanel; 
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        panel.container.addField("");
    }
}
