package t3.eldanex.gui.aihelp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The AI helper's tutorial offers the Configure button that its text points to.
 */
class AiHelpCompositeTest {

    @Test
    void tutorialShowsConfigureButton() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            shell.setSize(500, 700);
            new AiHelpComposite(shell, SWT.NONE, x -> { }, () -> { }, "Question", null);
            shell.layout(true, true);

            Button configure = find(shell);
            assertTrue(configure.getSize().x > 20 && configure.getSize().y > 10, "Configure is " + configure.getSize());
        } finally {
            shell.dispose();
        }
    }

    private static Button find(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && "Configure".equals(button.getText())) {
                return button;
            }
            if (child instanceof Composite composite && find(composite) != null) {
                return find(composite);
            }
        }
        return null;
    }
}
