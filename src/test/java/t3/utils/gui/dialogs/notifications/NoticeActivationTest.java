package t3.utils.gui.dialogs.notifications;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A notice (such as the one that Hide Global Toolbar shows) leaves the window below it active, so
 * that its keys keep working while the notice shows.
 */
class NoticeActivationTest {

    @Test
    void noticeLeavesTheWindowActive() throws Exception {
        Display display = Display.getDefault();
        Shell window = new Shell(display);
        try {
            window.open();
            settle(display);
            assertSame(window, display.getActiveShell());

            NotificationManager.INSTANCE.showNotice(window, NotificationType.INFO, "The global toolbar has been hidden");
            settle(display);

            assertTrue(display.getShells().length > 1);
            assertSame(window, display.getActiveShell());
        } finally {
            window.dispose();
        }
    }

    private static void settle(Display display) throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
