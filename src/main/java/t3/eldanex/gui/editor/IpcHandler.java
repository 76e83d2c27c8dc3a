package t3.eldanex.gui.editor;

import org.pmw.tinylog.Logger;

/**
 * Tracks the shell session that a controller's statements run in, so that what the shell process
 * reports back can be matched to the session that sent it.
 */
class IpcHandler
{
   private final IntelliShellController controller;
   private Object sessionId;
   private boolean newSession;

   IpcHandler(final IntelliShellController controller)
   {
      this.controller = controller;
   }


   /**
    * Called before each statement runs.
    *
    * @param sessionId the shell process's session
    * @param newSession true when the session is to be created fresh for this statement
    */
   synchronized void setup(final Object sessionId, final boolean newSession)
   {
      if (newSession || sessionId == null || !sessionId.equals(this.sessionId))
         Logger.debug("IntelliShell '{}' runs in session {}{}", controller.getTitle(), sessionId, newSession ? " (new)" : "");
      this.sessionId = sessionId;
      this.newSession = newSession;
   }


   synchronized Object getSessionId()
   {
      return sessionId;
   }


   synchronized boolean isNewSession()
   {
      return newSession;
   }
}
