package t3.utils.keys;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.eclipse.swt.widgets.Item;
import org.pmw.tinylog.Logger;

import app.utils.uuid.AppSettings;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keymap.KeyStrokeUtils;
import t3.utils.shortcuts.ShortcutBinding;

/**
 * The key bindings of a control: each binding matches a key, an accelerator or a command of the
 * keymap, and runs its action when the key is pressed and its condition holds. The first enabled
 * binding of a key wins.
 */
public class KeyBindings {

    private final List<ShortcutBinding> bindings = new ArrayList<>();

    /** Shows the command's shortcut on the menu or tool item. */
    public static void bind(Item item, CommandId command) {
        ActionIdBinder.bind(item, command);
    }

    /** Binds a key code, whatever the modifiers. */
    public ShortcutBinding onKey(int keyCode) {
        int key = keyCode;
        return withCondition((stateMask, code) -> KeyStrokeUtils.of(key).toAccelerator() == KeyStrokeUtils.of(code).toAccelerator());
    }

    /** Binds an SWT accelerator: modifiers and key. */
    public ShortcutBinding on(int accelerator) {
        KeyStrokeUtils stroke = KeyStrokeUtils.of(accelerator);
        return withCondition((stateMask, code) -> accelerator != 0 && stroke.matches(stateMask, code));
    }

    /** Binds the key with exactly the given modifiers. */
    public ShortcutBinding onKeys(int modifiers, int keyCode) {
        return on(modifiers | keyCode);
    }

    /** Binds the keys for which the test, given the key code and the modifier mask, holds. */
    public ShortcutBinding onMatch(BiPredicate<Integer, Integer> test) {
        return withCondition((stateMask, keyCode) -> test.test(keyCode, stateMask));
    }

    /** Binds every accelerator of the array. */
    public ShortcutBinding bindKeys(int... accelerators) {
        return withCondition((stateMask, code) -> {
            for (int accelerator : accelerators) {
                if (KeyStrokeUtils.of(accelerator).matches(stateMask, code)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Binds the key strokes that the user's keymap gives the command. */
    public ShortcutBinding onCommand(CommandId command) {
        return withCondition((stateMask, code) -> {
            AppSettings settings = AppSettings.getInstance();
            List<KeyStrokeUtils> strokes = settings != null ? settings.getShortcutManager().getKeyStrokes(command)
                    : List.of(KeyStrokeUtils.of(command.getDefaultShortcut()));
            return strokes.stream().anyMatch(s -> s.toAccelerator() != 0 && s.matches(stateMask, code));
        });
    }

    /** Binds the keys for which the condition, given the modifier mask and key code, holds. */
    public ShortcutBinding withCondition(BiPredicate<Integer, Integer> matcher) {
        ShortcutBinding binding = new ShortcutBinding(this, matcher);
        bindings.add(binding);
        return binding;
    }

    /** Runs the first binding that matches the key and is enabled; true if one ran. */
    public boolean handleKey(int keyCode, int stateMask) {
        ShortcutBinding binding = find(keyCode, stateMask);
        if (binding == null) {
            return false;
        }
        try {
            binding.run();
        } catch (RuntimeException e) {
            Logger.error(e, "Key binding failed");
        }
        return true;
    }

    /**
     * Tells whether the key is an enabled shortcut here, without running it: a traverse listener
     * then cancels the traversal so that the key reaches {@link #handleKey}.
     */
    public boolean handleTraverse(int keyCode, int stateMask) {
        return find(keyCode, stateMask) != null;
    }

    private ShortcutBinding find(int keyCode, int stateMask) {
        for (ShortcutBinding binding : new ArrayList<>(bindings)) {
            if (binding.matches(stateMask, keyCode)) {
                return binding;
            }
        }
        return null;
    }

    /** Removes the binding, so that its keys no longer run its action. */
    public void remove(ShortcutBinding binding) {
        bindings.remove(binding);
    }
}
