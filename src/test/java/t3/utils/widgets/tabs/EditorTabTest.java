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
            Color red = new Color(200, 0, 0);
            ComboField tab = colouredTab(editor, red);
            Editor.disposeAll();
            assertFalse(editor.isDisposed());
            assertEquals(red, tab.getForeground());
        } finally {
            shell.dispose();
        }
    }

    /** A tab that shows its title, as a collection tab does when it opens, is drawn in its content's colour. */
    @Test
    void openedTabIsDrawnInItsContentsColour() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Color orange = new Color(230, 120, 0);
            ComboField tab = colouredTab(new Editor(shell, SWT.NONE, null), orange);
            tab.getHandler().refreshTab();
            assertEquals(orange, tab.getForeground());
        } finally {
            shell.dispose();
        }
    }

    /** A new tab of the editor whose content has the given colour. */
    private static ComboField colouredTab(Editor editor, Color color) {
        FocusableControl folder = editor.getFocusedControl();
        ComboField tab = editor.addTab(folder);
        tab.setControl(new ItemHandler(folder, SWT.NONE) {
            @Override
            public Color getColor()
            {
                return color;
            }
        });
        return tab;
    }
}
