/*
 * Double-clicking the projection empty panel calls addField with an empty name on that panel's
 * container, adding a blank, included, focused field.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ItemDoubleClickListener extends MouseAdapter
{

    final ProjectionEmptyPanel panel;

    ItemDoubleClickListener(ProjectionEmptyPanel emptyPanel) {
        super();
        panel = emptyPanel; 
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        panel.container.addField("");
    }
}
