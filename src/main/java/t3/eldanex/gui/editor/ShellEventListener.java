package t3.eldanex.gui.editor;

import java.util.List;

/**
 * Receives the events of a running MongoDB shell: its lifecycle, the commands it runs and the
 * output lines it writes.
 */
interface ShellEventListener
{
   ShellOutputView getOutputView();

   void onOutputClear();

   void onShellClosed();

   void onShellReset();

   void onSshReplicaSet();

   void onShellExited();

   void onCommandStarted();

   void onCommandFinished();

   void onOutputReceived(List output);
}
