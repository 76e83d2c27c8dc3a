package t3.eldanex.gui.results;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Registry of the results panels (and their pop-ups) that follow the layout of the tab they sit
 * on: each is told when that tab's control moved or was resized.
 */
public class ResultsPanelRegistry {

    private static final ResultsPanelRegistry instance = new ResultsPanelRegistry();

    private final List<Consumer<Boolean>> panels = new CopyOnWriteArrayList<>();

    private ResultsPanelRegistry() {
    }

    public static ResultsPanelRegistry getInstance() {
        return instance;
    }

    /** The panel is called with true after a resize and false after a move. */
    public void register(Consumer<Boolean> panel) {
        panels.add(panel);
    }

    public void unregister(Consumer<Boolean> panel) {
        panels.remove(panel);
    }

    public void layoutChanged(boolean resized) {
        panels.forEach(panel -> panel.accept(resized));
    }
}
