package t3.eldanex.gui.actions;

/**
 * A callback that takes no arguments and returns no result.
 */
public interface Action2 {
    /**
     * Takes no arguments and returns nothing.
     */
    void run();
}
