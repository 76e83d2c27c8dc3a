package t3.eldanex.gui.editor;

/**
 * The actions that the main menu runs on a GridFS bucket tab: copying, editing and the file
 * actions on the selected files.
 */
public interface CollectionEditor
{
   void copy();

   void copyValueAsText();

   void finishEdit();

   void runEditAction();

   void removeFiles();

   void renameFile();

   void viewFile();
}
