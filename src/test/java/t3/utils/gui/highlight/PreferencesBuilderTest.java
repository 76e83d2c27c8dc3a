package t3.utils.gui.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Edit > Preferences...: every page of the tree shows its own control, whether it built its
 * widgets in its constructor (Keymap) or on first use (the section pages, Network).
 */
class PreferencesBuilderTest {

    @Test
    void everyPageHasItsOwnControl() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CategorySearchIndex index = PreferencesBuilder.create(shell, node -> { }, refresh -> { });
            while (Display.getDefault().readAndDispatch()) {
                // the builder initialises the pages after the current event
            }

            Map<Control, String> owners = new IdentityHashMap<>();
            Deque<CategoryNode> nodes = new ArrayDeque<>(index.getRoots());
            while (!nodes.isEmpty()) {
                CategoryNode node = nodes.pop();
                Control control = node.getPage().getControl();
                assertNotNull(control, node.getName());
                assertEquals(null, owners.put(control, node.getName()), node.getName());
                nodes.addAll(node.getChildren());
            }
        } finally {
            shell.dispose();
        }
    }
}
