package t3.eldanex.gui.fields;

/**
 * Marks a main-window tab that edits the fields of a collection's documents, for which the main
 * window shows the same menus as for the user and role editors.
 */
public interface FieldEditorTab {
}
