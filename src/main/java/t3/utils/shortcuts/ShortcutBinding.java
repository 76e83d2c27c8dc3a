package t3.utils.shortcuts;

import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import t3.utils.keys.KeyBindings;

/**
 * One key binding of a {@link KeyBindings}: the keys it matches, the condition under which it is
 * enabled, and the action it runs. The action setters all do the same and return the binding.
 */
public class ShortcutBinding {

    private final KeyBindings owner;
    private final BiPredicate<Integer, Integer> matcher;
    private BooleanSupplier condition = () -> true;
    private Runnable action;

    public ShortcutBinding(KeyBindings owner, BiPredicate<Integer, Integer> matcher) {
        this.owner = owner;
        this.matcher = matcher;
    }

    /** Whether the key, given its modifier mask and key code, runs this binding now. */
    public boolean matches(int stateMask, int keyCode) {
        return action != null && matcher.test(stateMask, keyCode) && condition.getAsBoolean();
    }

    public void run() {
        action.run();
    }

    /** Unbinds the keys. */
    public void remove() {
        owner.remove(this);
    }

    public ShortcutBinding when(BooleanSupplier enabled) {
        this.condition = enabled;
        return this;
    }

    public ShortcutBinding when(Predicate<Object> enabled) {
        return when(() -> enabled.test(null));
    }

    public ShortcutBinding enabledWhen(Predicate<Void> enabled) {
        return when(() -> enabled.test(null));
    }

    public ShortcutBinding perform(Runnable action) {
        this.action = action;
        return this;
    }
}
