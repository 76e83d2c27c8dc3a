/*
 * Mouse listener for a TabPanel: a press first activates the panel and then moves keyboard focus
 * to its editor.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SectionMouseListener extends MouseAdapter {
    final TabPanel section;

    SectionMouseListener(TabPanel section) {
        this.section = section;
    }

    @Override
    public void mouseDown(MouseEvent mouseEvent) {
        this.section.activate();
        this.section.focusEditor();
    }
}
