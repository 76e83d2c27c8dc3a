package t3.eldanex.gui.sqlmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.sqlexport.mongomappings.SqlMapping;
import t3.utils.sqlexport.source.ContainerType;

/**
 * The Migration To SQL mapping tree names its root after the mapped collection (job 55).
 */
class MappingTreeTest {

    @Test
    void rootIsNamedAfterTheCollection() {
        Shell shell = new Shell(Display.getDefault());
        try {
            MappingTree tree = new MappingTree(shell, SWT.NONE);
            tree.setMapping(new SqlMapping("orders", ContainerType.COLLECTION, null, 255));

            assertEquals("orders", tree.getViewer().getTree().getItem(0).getText());
        } finally {
            shell.dispose();
        }
    }
}
