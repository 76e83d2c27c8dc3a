package t3.utils.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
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

    /** A colour change disposes the tabs' drawn colour only: the tab area and its tabs stay, drawn in their content's colour. */
    @Test
    void colourChangeKeepsTheTabsAndDrawsTheirColour() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Editor editor = new Editor(shell, SWT.NONE, null);
            FocusableControl folder = editor.getFocusedControl();
            ComboField tab = editor.addTab(folder);
            Color red = new Color(200, 0, 0);
            tab.setControl(new ItemHandler(folder, SWT.NONE) {
                @Override
                public Color getColor()
                {
                    return red;
                }
            });
            Editor.disposeAll();
            assertFalse(editor.isDisposed());
            assertEquals(red, tab.getForeground());
        } finally {
            shell.dispose();
        }
    }
}
