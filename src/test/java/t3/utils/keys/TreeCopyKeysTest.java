package t3.utils.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

import t3.utils.actions.CommandId;

/**
 * The connection tree's copy and paste commands answer Ctrl+C and Ctrl+V, and the toolbar's hide
 * notice has a shortcut to name.
 */
class TreeCopyKeysTest {

    @Test
    void treeCopyAndPasteAnswerTheirKeys() {
        List<String> ran = new ArrayList<>();
        KeyBindings bindings = new KeyBindings();
        bindings.onCommand(CommandId.MAIN_MENU_COLLECTION_COPY).perform(() -> ran.add("copy"));
        bindings.onCommand(CommandId.MAIN_MENU_DATABASE_PASTE_DATABASES).perform(() -> ran.add("paste"));

        assertTrue(bindings.handleKey('c', SWT.CTRL));
        assertTrue(bindings.handleKey('v', SWT.CTRL));
        assertEquals(List.of("copy", "paste"), ran);
        assertEquals("Ctrl+Shift+T", CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
    }
}
