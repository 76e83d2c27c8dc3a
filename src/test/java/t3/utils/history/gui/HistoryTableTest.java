package t3.utils.history.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;


/**
 * The history table fills the room its panel gives it.
 */
class HistoryTableTest {

    @Test
    void tableFillsItsParent() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            new HistoryTable(shell, SavedQueriesTab.COLLECTION_TAB, null, List.of("Query", "Date"), null,
                    new Composite(shell, SWT.NONE));
            shell.setSize(900, 700);
            shell.layout(true, true);

            Table table = (Table) shell.getChildren()[1];
            assertTrue(table.getSize().x > 700 && table.getSize().y > 500, "table size " + table.getSize());
        } finally {
            shell.dispose();
        }
    }
}
