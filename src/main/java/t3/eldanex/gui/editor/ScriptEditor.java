package t3.eldanex.gui.editor;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * An IntelliShell tab that a saved script can be opened into.
 */
public interface ScriptEditor
{
   /**
    * Loads the saved script into this tab.
    *
    * @param replace true to replace the tab's current script, false to add the script to it
    */
   void applyTarget(OpenTarget target, boolean replace);
}
