package t3.eldanex.gui.console;

/**
 * A console tab as the main window's tab lookup names it; the lookup finds the first tab of a pane
 * that is one.
 */
public interface ConsoleTab {
}
