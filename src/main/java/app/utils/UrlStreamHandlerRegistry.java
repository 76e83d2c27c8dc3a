/*
 * Installs one JVM-wide URL stream handler factory when the class initializes, and register adds
 * factories that it consults for each protocol.
 */
package app.utils;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

/**
 * A simple utility that collects UrlStreamHandlerFactories in a WeakHashMap for
 * use in a master URLStreamHandlerFactory.
 *
 */
public final class UrlStreamHandlerRegistry {
    /** Map of local factories as keys and null values. */
    private static Map factories = Collections.synchronizedMap(new WeakHashMap());

    static {
        // URL.setURLStreamHandlerFactory may be called only once per JVM, so initializing this
        // class throws an Error if a factory is already set.
        URL.setURLStreamHandlerFactory(protocol -> {
            AtomicReference ref = new AtomicReference();
            // Every registered factory is asked, and a later non-null handler replaces an earlier
            // one; WeakHashMap order is unspecified, so the winner among several handlers is not
            // fixed. A null result lets URL use its built-in handlers.
            factories.forEach((BiConsumer<URLStreamHandlerFactory, Object>) (factory, value) -> {
                URLStreamHandler handler = factory.createURLStreamHandler(protocol);
                if (handler != null)
                    ref.set(handler);
            });
            return (URLStreamHandler) ref.get();
        });
    }

    /**
     * Register the given factory.
     *
     * @param factory
     *            The factory to register.
     */
    public static void register(URLStreamHandlerFactory factory) {
        // Keys are weak, so a factory stays registered only while something else holds a strong
        // reference to it.
        factories.put(factory, null);
    }
}
