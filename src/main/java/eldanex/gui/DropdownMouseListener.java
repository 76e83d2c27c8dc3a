/*
 * On a mouse press, pops up the given menu directly beneath the owner's menu label, so the label
 * acts as a dropdown button.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class DropdownMouseListener extends MouseAdapter {

    final Menu menu;
    final DragAndDropComposite owner;

    DropdownMouseListener(DragAndDropComposite dragAndDropComposite, Menu ddMenu) {
        super();
        this.owner = dragAndDropComposite;
        this.menu = ddMenu;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // get menu label bounds (relative to its parent)
        Rectangle rect = owner.menuLabel.getBounds();
        Point topLeft = new Point(rect.x, rect.y);

        // adjust (display) location where popup menu should be shown
        topLeft = owner.menuLabel.getParent().toDisplay(topLeft);
        // Adding the label height puts the menu's top edge at the label's bottom edge. For
        // example, a label at display y 100 with height 20 opens the menu at y 120.
        menu.setLocation(topLeft.x, topLeft.y + rect.height);
        menu.setVisible(true);
    }

}
