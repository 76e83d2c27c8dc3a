package t3.eldanex.gui.collection;

/**
 * A GridFS bucket tab as the main window finds it among a pane's tabs: it takes the main menu's
 * copy, edit and file actions and its "Edit metadata" action.
 */
public interface CollectionEditor extends t3.eldanex.gui.editor.CollectionEditor, t3.eldanex.gui.forms.CollectionEditor {

    /** Which file actions the bucket's current selection allows. */
    t3.eldanex.gui.gridfs.GridFsState getGridFsState();
}
