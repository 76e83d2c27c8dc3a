package t3.eldanex.gui.server;

/**
 * The server info tab (build and host information of a server) as the main window finds it among
 * a pane's tabs.
 */
public interface ServerTab {
}
