package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A pop-up's scrolling label takes a text of several lines and, packed, shows all of it (the
 * statistics pop-up of a collection).
 */
class ElidingLabelTest {

    @Test
    void packedPopupShowsTheWholeText() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            ElidingLabel label = new ElidingLabel(shell, SWT.V_SCROLL);
            label.setAlwaysShowScrollBars(false);
            shell.setSize(150, 50);
            shell.layout(true, true);
            String stats = "ns: shop.orders\ncount: 20\nsize: 1210\navgObjSize: 60\nnindexes: 1\nok: 1.0\n";

            label.setStyledText(new StyledString(stats));
            shell.pack();

            assertEquals(stats, label.getTextRange(0, label.getCharCount()));
        } finally {
            shell.dispose();
        }
    }
}
