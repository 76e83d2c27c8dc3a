package app.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads non-public members of library classes by reflection.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /** The value of the named field of the target, or the result of its named no-argument method. */
    public static Object invoke(String className, Object target, String member) throws Exception {
        Class<?> type = Class.forName(className);
        try {
            Field field = type.getDeclaredField(member);
            field.setAccessible(true);
            return field.get(target);
        } catch (NoSuchFieldException e) {
            Method method = type.getDeclaredMethod(member);
            method.setAccessible(true);
            return method.invoke(target);
        }
    }

    /** Calls the named static method of the class with the given arguments. */
    public static Object invokeStatic(String className, String methodName, Object[] args) throws Exception {
        for (Method method : Class.forName(className).getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }
}
