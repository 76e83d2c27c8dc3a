package t3.eldanex.gui.forms;

/**
 * The main menu's "Edit metadata" action on a GridFS bucket tab.
 */
public interface CollectionEditor {

    /** Opens the metadata form of the selected file. */
    void resetForm();
}
