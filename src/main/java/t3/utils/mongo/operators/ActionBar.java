package t3.utils.mongo.operators;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.typescript.TaskCancelledException;
import t3.utils.typescript.TypeScriptException;

/**
 * The JavaScript side of IntelliShell completion: proposes the variables and functions that the
 * script itself declares and whose names start with the typed prefix.
 */
class ActionBar {
    private static final Pattern DECLARATION = Pattern.compile("\\b(var|let|const|function)\\s+([A-Za-z_$][\\w$]*)");

    private volatile Future<?> waiting;

    private volatile boolean disposed;

    /**
     * Waits for the prefix that the parser found at the caret, then gives the matching
     * declarations.
     */
    List<AlwaysShowAuthDbListener> completeScript(String text, int offset, Future<?> prefixFuture)
            throws TaskCancelledException, InterruptedException, ExecutionException, TypeScriptException {
        if (disposed) throw new TypeScriptException("The JavaScript completer is disposed");
        this.waiting = prefixFuture;
        String prefix;
        try {
            prefix = (String) prefixFuture.get();
        } catch (CancellationException e) {
            throw new TaskCancelledException("JavaScript completion was cancelled");
        } finally {
            this.waiting = null;
        }
        if (prefix == null) prefix = "";

        Set<String> seen = new LinkedHashSet<>();
        List<AlwaysShowAuthDbListener> proposals = new ArrayList<>();
        Matcher matcher = DECLARATION.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(2);
            // The name being typed at the caret is not proposed to itself.
            if (matcher.end(2) == offset || !name.startsWith(prefix) || name.equals(prefix) || !seen.add(name)) continue;
            String type = matcher.group(1).equals("function") ? "function" : "variable";
            String content = type.equals("function") ? name + "()" : name;
            proposals.add(new AlwaysShowAuthDbListener(name, type, null, null, content, null, 0,
                    type.equals("function") ? -1 : 0));
        }
        return proposals;
    }

    /**
     * Stops waiting for the prefix; the pending completion ends with TaskCancelledException.
     */
    void cancel() {
        Future<?> future = this.waiting;
        if (future != null) future.cancel(true);
    }

    void dispose() {
        disposed = true;
        cancel();
    }
}
