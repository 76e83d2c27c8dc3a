package t3.utils.state;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Restores components from saved states: it keeps the states being restored on the current
 * thread, so that child components find their own state in their parent's, and builds each
 * component through its (state, arguments) constructor.
 */
public final class DocumentNodes {

    private static final ThreadLocal<Deque<DocumentNode>> RESTORING = ThreadLocal.withInitial(ArrayDeque::new);

    private DocumentNodes() {
    }

    /** The state being restored on this thread, or null when nothing is being restored. */
    public static DocumentNode current() {
        return RESTORING.get().peek();
    }

    /** The key under which a component class keeps its state in its parent's state. */
    static String stateKey(Class componentClass) {
        try {
            Method m = componentClass.getMethod("getSubordinateStateKey");

            return (String) m.invoke(null);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return componentClass.getSimpleName();
        }
    }

    /** The state that a component saves, or null if it saves none. */
    static DocumentNode stateOf(Object component) {
        if (component instanceof Subordinate s) {
            return s.getSubordinateState();
        }
        if (component instanceof Stateful s) {
            return s.getSubordinateState();
        }
        if (component instanceof StateHolder s) {
            return s.getSubordinateState();
        }
        if (component instanceof Restorable r) {
            return r.getSavedState();
        }
        if (component instanceof StatefulView v) {
            return v.getState();
        }
        if (component instanceof RestorableComponent r) {
            return r.getState();
        }
        if (component instanceof DocumentContent c) {
            return c.serialize();
        }
        return null;
    }

    /**
     * Restores the component of the given class from the child state that the state being
     * restored holds for it; null when there is none.
     */
    static Object restoreChild(Class componentClass, ArgumentMap args) {
        DocumentNode parent = current();

        return parent == null ? null : restore(componentClass, parent.getChild(componentClass), args);
    }

    /** Restores the component of the given class from a state; null when the state is null. */
    static Object restore(Class componentClass, DocumentNode state, ArgumentMap args) {
        if (state == null) {
            return null;
        }
        RESTORING.get().push(state);
        try {
            Constructor c = findConstructor(componentClass, state);

            if (c == null) {
                return state.create(args);
            }
            c.setAccessible(true);
            return c.newInstance(state, args);
        } catch (InvocationTargetException e) {
            Logger.error(e.getCause(), "Could not restore {}", componentClass.getName());
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.error(e, "Could not restore {}", componentClass.getName());
            return null;
        } finally {
            RESTORING.get().pop();
        }
    }

    private static Constructor findConstructor(Class componentClass, DocumentNode state) {
        for (Constructor c : componentClass.getDeclaredConstructors()) {
            Class[] types = c.getParameterTypes();

            if (types.length == 2 && types[0].isInstance(state) && types[1].isAssignableFrom(ArgumentMap.class)) {
                return c;
            }
        }
        return null;
    }

    /** A state read back as plain saved values, of the type the values name. */
    static DocumentNode fromValues(Map values) {
        return new SavedValues(values);
    }

    private static final class SavedValues extends DocumentNode {

        private static final long serialVersionUID = 1L;

        SavedValues(Map values) {
            super(values);
        }

        @Override
        public int getVersion() {
            Object version = get("version");

            return version instanceof Number n ? n.intValue() : 1;
        }

        @Override
        public String getType() {
            return String.valueOf(get("type"));
        }
    }
}
