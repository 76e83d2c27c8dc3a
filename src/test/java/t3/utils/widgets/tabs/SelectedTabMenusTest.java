package t3.utils.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnectionInfo;
import t3.compare2.ComparisonTab;
import t3.reports.Report;
import t3.schema.explorer.SchemaExplorerTab;

/**
 * File's task items follow the selected tab: a shown tab reaches the folder's selection listeners,
 * where the main window resets its menus, and a compare tab counts only while it is the selected one,
 * also with a schema tab open beside it.
 */
class SelectedTabMenusTest {

    @Test
    void compareTabCountsOnlyWhileSelected() {
        Shell shell = new Shell(Display.getDefault());
        List<Boolean> compareSelected = new ArrayList<>();
        try {
            Editor editor = new Editor(shell, SWT.NONE, folder -> folder.addListener(SWT.Selection,
                    e -> compareSelected.add(folder.getEditor().getTab(ComparisonTab.class) != null)));
            FocusableControl folder = editor.getFocusedControl();
            ComboField schema = editor.addTab(folder);
            schema.setControl(SchemaExplorerTab.create(folder, null, new Report()));
            editor.showTab(schema);
            ComboField compare = editor.addTab(folder);
            compare.setControl(ComparisonTab.open(folder, compare, null, (MongoConnectionInfo) null, null, null));
            editor.showTab(compare);
            editor.showTab(schema);

            assertEquals(List.of(false, true, false), compareSelected);
        } finally {
            shell.dispose();
        }
    }
}
