package t3.utils.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;

/**
 * Key shortcuts of one control: each binding ties a command's shortcut (or a plain accelerator)
 * to an action, optionally only while a condition holds. The first enabled binding of a key wins.
 */
public class ActionBindings {

    private final List<Binding> bindings = new ArrayList<>();

    /** Binds the shortcut of the command. */
    public Binding bind(CommandId command) {
        return bind(command.getShortcut());
    }

    /** Binds an SWT accelerator, such as {@code SWT.SHIFT | SWT.DEL}. */
    public Binding bind(int accelerator) {
        Binding binding = new Binding(accelerator);
        bindings.add(binding);
        return binding;
    }

    /** Runs the action bound to the key, if any is enabled; returns whether one ran. */
    public boolean handleKey(int keyCode, int stateMask) {
        Binding binding = find(keyCode, stateMask);
        if (binding == null) {
            return false;
        }
        binding.action.run();
        return true;
    }

    /**
     * Tells whether the key is an enabled shortcut here, without running it: a traverse listener
     * then cancels the traversal so that the key reaches {@link #handleKey}.
     */
    public boolean handleTraverse(int keyCode, int stateMask) {
        return find(keyCode, stateMask) != null;
    }

    private Binding find(int keyCode, int stateMask) {
        int key = keyCode <= Character.MAX_VALUE ? Character.toUpperCase((char) keyCode) : keyCode;
        int accelerator = (stateMask & SWT.MODIFIER_MASK) | key;
        for (Binding binding : bindings) {
            if (binding.accelerator != 0 && binding.accelerator == accelerator && binding.action != null
                    && binding.condition.getAsBoolean()) {
                return binding;
            }
        }
        return null;
    }

    /** One shortcut, its condition and its action. */
    public static final class Binding {
        private final int accelerator;
        private BooleanSupplier condition = () -> true;
        private Runnable action;

        private Binding(int accelerator) {
            this.accelerator = accelerator;
        }

        /** The binding applies only while the condition holds. */
        public Binding when(BooleanSupplier condition) {
            this.condition = condition;
            return this;
        }

        public void perform(Runnable action) {
            this.action = action;
        }
    }
}
