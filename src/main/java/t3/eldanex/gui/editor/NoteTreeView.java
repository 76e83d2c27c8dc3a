package t3.eldanex.gui.editor;

import java.util.ArrayList;
import java.util.List;

import t3.utils.shell.command.parse.Statement;

/**
 * A group of statements of one command that are sent to the shell together; a separate group
 * holds one statement that runs on its own.
 */
class NoteTreeView
{
   final boolean separate;
   final List<Statement> items = new ArrayList<>();

   NoteTreeView(final boolean separate)
   {
      this.separate = separate;
   }
}
