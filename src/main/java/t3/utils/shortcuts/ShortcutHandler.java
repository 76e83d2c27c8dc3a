package t3.utils.shortcuts;

import java.util.function.BiPredicate;

import t3.utils.keys.KeyBindings;

/**
 * The key bindings of a text box or panel, matched by key, key with modifiers, or a custom test.
 */
public class ShortcutHandler extends KeyBindings {

    /** Binds the key with exactly the given modifiers. */
    public ShortcutBinding onKeys(int modifiers, int keyCode) {
        return on(modifiers | keyCode);
    }

    /** Binds the keys for which the test, given the key code and the modifier mask, holds. */
    public ShortcutBinding onMatch(BiPredicate<Integer, Integer> test) {
        return withCondition((stateMask, keyCode) -> test.test(keyCode, stateMask));
    }
}
