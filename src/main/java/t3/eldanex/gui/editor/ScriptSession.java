package t3.eldanex.gui.editor;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * The script open in an IntelliShell tab: the entry for its current text, the saved entry it was
 * loaded from, and whether an entry is among the saved scripts.
 */
interface ScriptSession
{
   ServerTarget getCurrent();

   OpenTarget getLoaded();

   boolean isStored(ServerTarget target);
}
