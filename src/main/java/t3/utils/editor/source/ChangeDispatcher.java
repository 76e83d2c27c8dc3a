package t3.utils.editor.source;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Re-parses an editor's text once it has stayed unchanged for the given delay and tells its
 * listeners, on the UI thread, that a new parse result is there.
 */
public class ChangeDispatcher {
    private final Supplier<String> textSource;

    private final Function<String, ?> parser;

    private final int delay;

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private final Display display = Display.getDefault();

    private final Runnable tick = this::check;

    private String lastText;

    private String pendingText;

    private Object query;

    private Object activeQuery;

    private Exception error;

    private boolean suspended;

    private boolean disposed;

    public ChangeDispatcher(Supplier<String> textSource, Function<String, ?> parser, int delay) {
        this.textSource = textSource;
        this.parser = parser;
        this.delay = delay;
        this.display.timerExec(delay, tick);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * The parse of the editor's current text, made at once where the text differs from the last
     * parsed one; null when it failed.
     */
    public Object getQuery() {
        String text = textSource.get();
        if (text != null && !text.equals(lastText)) {
            lastText = text;
            parse(text);
        }
        return query;
    }

    /**
     * The result of the last parse that succeeded, kept while the text does not parse.
     */
    public Object getActiveQuery() {
        return activeQuery;
    }

    /**
     * The error of the last parse; null when it succeeded.
     */
    public Exception getError() {
        return error;
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        if (disposed || !suspended) return;
        suspended = false;
        lastText = null;
        display.timerExec(delay, tick);
    }

    public void dispose() {
        disposed = true;
        listeners.clear();
        if (!display.isDisposed()) display.timerExec(-1, tick);
    }

    /**
     * Runs every delay milliseconds: a text that has not changed since the previous run and
     * differs from the last parsed one is parsed.
     */
    private void check() {
        if (disposed || suspended) return;
        String text;
        try {
            text = textSource.get();
        } catch (RuntimeException e) {
            // The editor is gone.
            return;
        }

        if (text != null && text.equals(pendingText) && !text.equals(lastText)) {
            lastText = text;
            parse(text);
        }
        pendingText = text;
        display.timerExec(delay, tick);
    }

    private void parse(String text) {
        try {
            query = parser.apply(text);
            error = null;
            activeQuery = query;
        } catch (Exception e) {
            Logger.debug("Query does not parse: " + e.getMessage());
            query = null;
            error = e;
        }

        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
