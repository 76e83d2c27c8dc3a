package t3.utils.restore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.pmw.tinylog.Logger;

import app.utils.SavedState;
import t3.utils.state.DocumentNode;

/**
 * A window whose layout is saved under its name when the session is saved, and that is rebuilt
 * from that layout at the next start through a (saved layout, arguments) constructor.
 */
public interface Restorable {

    boolean supportsTabs();

    String getWindowName();

    DocumentNode getLayoutState();

    /** Has this window's layout saved with the session from now on. */
    default void register() {
        RestoreRegistry.getInstance().register(this);
    }

    /**
     * Builds the window of the class from its saved layout and registers it; null where no layout
     * was saved or the window cannot be built from it.
     */
    static Object restore(Class windowClass, RestoreNode node, RestoreArgs args) {
        if (node == null) {
            return null;
        }
        for (Constructor c : windowClass.getDeclaredConstructors()) {
            Class[] types = c.getParameterTypes();
            if (types.length != 2 || !types[1].isAssignableFrom(RestoreArgs.class)) {
                continue;
            }
            try {
                Constructor layoutConstructor = types[0].getConstructor(SavedState.class);
                Object layout = layoutConstructor.newInstance(node.getSavedState());
                c.setAccessible(true);
                Object window = c.newInstance(layout, args);
                if (window instanceof Restorable restorable) {
                    restorable.register();
                }
                return window;
            } catch (NoSuchMethodException e) {
                continue;
            } catch (InvocationTargetException e) {
                Logger.error(e.getCause(), "Could not restore {}", windowClass.getName());
                return null;
            } catch (ReflectiveOperationException e) {
                Logger.error(e, "Could not restore {}", windowClass.getName());
                return null;
            }
        }
        return null;
    }
}
