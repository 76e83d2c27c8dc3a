package t3.utils.typescript;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * The application-wide engine thread on which the TypeScript completer runs its jobs. It is
 * started and warmed up at launch, and tells its listeners once warm-up is complete.
 */
public class TypeScriptEngine {
    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    private ExecutorService executor;
    private volatile boolean started;
    private volatile boolean ready;
    private volatile Throwable lastError;
    private final List<Runnable> readyListeners = new ArrayList<>();

    public static TypeScriptEngine getInstance() {
        return INSTANCE;
    }

    /** Starts the engine thread; the callback gets whether the engine runs. */
    public synchronized void startAsync(Consumer<Boolean> callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "TypeScriptEngine");
                t.setDaemon(true);
                return t;
            });
        }
        new Thread(() -> {
            boolean success = runOnEngine(() -> started = true);
            callback.accept(success);
        }, "TypeScriptEngineStartup").start();
    }

    /** Runs one warm-up cycle on the engine thread and waits for it. */
    public void warmUp() {
        runOnEngine(() -> Logger.trace("TypeScriptEngine warm-up cycle ran"));
    }

    /** Marks the engine ready and runs the listeners waiting for it. */
    public void completeWarmup() {
        List<Runnable> listeners;
        synchronized (this) {
            ready = started;
            if (!ready) {
                return;
            }
            listeners = new ArrayList<>(readyListeners);
            readyListeners.clear();
        }
        listeners.forEach(Runnable::run);
    }

    public boolean isReady() {
        return ready;
    }

    /** Runs the listener once the engine is ready: now, when it already is. */
    public void onReady(Runnable listener) {
        synchronized (this) {
            if (!ready) {
                readyListeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    public Throwable getLastError() {
        return lastError;
    }

    /** Stops the engine thread; the callback gets whether it stopped cleanly. */
    public synchronized void shutdownAsync(Consumer<Boolean> callback) {
        ExecutorService engine = executor;
        executor = null;
        ready = false;
        started = false;
        if (engine == null) {
            callback.accept(true);
            return;
        }
        new Thread(() -> {
            engine.shutdown();
            boolean success;
            try {
                success = engine.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                lastError = e;
                success = false;
            }
            callback.accept(success);
        }, "TypeScriptEngineShutdown").start();
    }

    private boolean runOnEngine(Runnable job) {
        ExecutorService engine;
        synchronized (this) {
            engine = executor;
        }
        if (engine == null) {
            lastError = new TypeScriptException("TypeScriptEngine is not started");
            return false;
        }
        try {
            Future<?> future = engine.submit(job);
            future.get();
            return true;
        } catch (InterruptedException | ExecutionException | RuntimeException e) {
            lastError = e;
            return false;
        }
    }
}
