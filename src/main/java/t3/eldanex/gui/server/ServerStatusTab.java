package t3.eldanex.gui.server;

/**
 * The server status tab as the main window finds it among a pane's tabs, to set the menus for it
 * when it gets the focus.
 */
public interface ServerStatusTab {
}
