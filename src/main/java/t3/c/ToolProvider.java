package t3.c;

import t3.utils.tools.HistoryRetention;

/**
 * Gives the executable config of a MongoDB tool (mongodump, mongorestore and the like) by the
 * tool's name.
 */
public interface ToolProvider {

    HistoryRetention getToolExecutablePath(String toolName);
}
