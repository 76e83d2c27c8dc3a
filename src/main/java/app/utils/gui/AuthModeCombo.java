package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only drop-down of typed values, each shown through a label function; listeners get the
 * value the user picks. Callers keep it untyped, so the value accessors infer their result type.
 */
public class AuthModeCombo extends Composite {
    private final Combo combo;
    private final List<Object> values;
    private final Function<Object, String> labeler;
    private final List<Consumer<Object>> listeners = new ArrayList<>();
    private Object current;
    private Object previous;
    private boolean userSelection;

    @SuppressWarnings("unchecked")
    public <V> AuthModeCombo(Composite parent, List<V> values, V initial, Function<V, String> labeler) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.values = new ArrayList<>(values);
        this.labeler = (Function<Object, String>) labeler;
        this.combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        refresh();
        select(initial);
        previous = current;
        combo.addListener(SWT.Selection, e -> {
            int index = combo.getSelectionIndex();
            if (index < 0) {
                return;
            }
            previous = current;
            current = this.values.get(index);
            userSelection = true;
            try {
                fireChanged();
            } finally {
                userSelection = false;
            }
        });
    }

    /** A combo over all constants of the enum. */
    public static <V extends Enum<V>> AuthModeCombo create(Composite parent, Class<V> type, V initial, Function<V, String> labeler) {
        return new AuthModeCombo(parent, Arrays.asList(type.getEnumConstants()), initial, labeler);
    }

    /** Re-reads every label, e.g. after the licence changed what a label says. */
    public void refresh() {
        combo.setItems(values.stream().map(labeler).map(s -> s == null ? "" : s).toArray(String[]::new));
        int index = values.indexOf(current);
        if (index >= 0) {
            combo.select(index);
        }
    }

    /** Selects the value in code; listeners are not told (see {@link #refreshSelection()}). */
    public void select(Object value) {
        int index = values.indexOf(value);
        if (index < 0) {
            return;
        }
        previous = current;
        current = values.get(index);
        combo.select(index);
    }

    @SuppressWarnings("unchecked")
    public <V> V getSelected() {
        return (V) current;
    }

    /** The value selected before the latest change. */
    @SuppressWarnings("unchecked")
    public <V> V getPreviousMode() {
        return (V) previous;
    }

    /** Whether the change being reported comes from the user rather than from code. */
    public boolean isUserSelection() {
        return userSelection;
    }

    @SuppressWarnings("unchecked")
    public <V> void addChangeListener(Consumer<V> listener) {
        listeners.add((Consumer<Object>) Objects.requireNonNull(listener));
    }

    public void fireChanged() {
        for (Consumer<Object> listener : new ArrayList<>(listeners)) {
            listener.accept(current);
        }
    }
}
