package t3.reports.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.reports.model.ReportBinding;

/**
 * The report bindings that schema reports offer under a name, and the handler that opens one
 * of them in an editor when it is requested.
 */
public class ReportRegistry {

    /** Opens a binding, requested under its name, in an editor. */
    @FunctionalInterface
    public interface Handler {
        void open(Object binding, Object name, Object editor);
    }

    private final Map<String, ReportBinding> bindings = new LinkedHashMap<>();
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void register(String name, ReportBinding binding) {
        bindings.put(name, binding);
    }

    public synchronized void remove(String name) {
        bindings.remove(name);
    }

    public synchronized ReportBinding get(String name) {
        return bindings.get(name);
    }

    public synchronized List<String> getNames() {
        return new ArrayList<>(bindings.keySet());
    }

    /** Hands the binding registered under the name to the handler; false when there is none. */
    public boolean open(String name, Object editor) {
        ReportBinding binding = get(name);
        if (binding == null || handler == null) {
            Logger.warn("No report binding or handler for " + name);
            return false;
        }
        handler.open(binding, name, editor);
        return true;
    }
}
