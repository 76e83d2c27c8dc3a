package t3.utils.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The main menu's document actions (Paste Document(s) among them) act on the tab of a kind that
 * the user has selected, not on the first tab of that kind.
 */
class EditorTabTest {

    @Test
    void selectedTabOfTheKindComesFirst() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Editor editor = new Editor(shell, SWT.NONE, null);
            FocusableControl folder = editor.getFocusedControl();
            ComboField first = editor.addTab(folder);
            first.setControl(new Composite(folder, SWT.NONE));
            ComboField second = editor.addTab(folder);
            Composite selected = new Composite(folder, SWT.NONE);
            second.setControl(selected);
            editor.showTab(second);
            assertSame(selected, editor.getTab(Composite.class));
        } finally {
            shell.dispose();
        }
    }
}
