/*
 * Timer task that, when it fires, clears the read-only flag on the current TabOpener and then
 * cancels its own timer, so no further tasks run on it.
 */
package t3.eldanex.gui.panes;

import java.util.Timer;
import java.util.TimerTask;

import eldanex.gui.TabOpener;

class DelayedHideTask extends TimerTask {
   final Timer timer;
   final FloatingPanelWindow dialog;

   DelayedHideTask(FloatingPanelWindow dialog, Timer timer) {
      this.dialog = dialog;
      this.timer = timer;
   }

   @Override
   public void run() {
      TabOpener.getCurrent().setReadOnly(false);
      this.timer.cancel();
   }
}
