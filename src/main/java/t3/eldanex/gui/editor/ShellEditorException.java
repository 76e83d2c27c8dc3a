package t3.eldanex.gui.editor;

/**
 * A failure to open a shell editor that has already been reported to the user, so the shell
 * error handler passes it on without showing another dialog.
 */
public class ShellEditorException extends Exception
{
   private static final long serialVersionUID = 1L;

   public ShellEditorException(final String message)
   {
      super(message);
   }
}
