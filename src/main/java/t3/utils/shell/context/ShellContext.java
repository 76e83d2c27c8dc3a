package t3.utils.shell.context;

/**
 * The state of a running shell that the editor adapts to, such as the database it currently uses.
 */
public interface ShellContext {

    /** The database that "db" stands for in the shell, or null when it is not known. */
    String getDatabase();
}
