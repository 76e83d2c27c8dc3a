package t3.eldanex.gui.editor;

/**
 * What an IntelliShell tab is opened for from a tree node: a find on a collection, or looking up a
 * user or a role.
 */
public enum ShellOrigin
{
   COLLECTION_FIND,
   GET_USER,
   GET_ROLE
}
