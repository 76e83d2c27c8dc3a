package t3.eldanex.gui.editor;

import java.util.concurrent.CancellationException;

/**
 * Passed to a shell start's callback when the user cancels the start; it marks a cancellation,
 * not an error.
 */
class AlwaysShowAuthDbListener extends CancellationException
{
   private static final long serialVersionUID = 1L;

   AlwaysShowAuthDbListener(final String message)
   {
      super(message);
   }
}
