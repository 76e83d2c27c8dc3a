package t3.utils.persistence;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.state.ArgumentMap;

/**
 * Rebuilds an object that saved itself as a map of values (such as a connection tree node),
 * through its (Map, ArgumentMap) constructor.
 */
public final class StatePersistable {

    private StatePersistable() {
    }

    /** The restored object, or null when the class cannot be built from saved values. */
    public static Object restore(Class type, Map<String, Object> values, ArgumentMap args) {
        if (values == null) {
            return null;
        }
        try {
            for (Constructor c : type.getDeclaredConstructors()) {
                Class[] types = c.getParameterTypes();
                if (types.length == 2 && types[0].isAssignableFrom(Map.class) && types[1].isAssignableFrom(ArgumentMap.class)) {
                    c.setAccessible(true);
                    return c.newInstance(values, args);
                }
            }
            Logger.warn("{} cannot be restored from saved values", type.getName());
        } catch (InvocationTargetException e) {
            Logger.error(e.getCause(), "Could not restore {}", type.getName());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.error(e, "Could not restore {}", type.getName());
        }
        return null;
    }
}
