/*
 * Interface a running scan uses to read its pause and cancel flags and to hand back results.
 */
package t3.utils.scan;

import app.utils.document.Collection2;

public interface ScanJob
{
void setPaused(boolean state);
void setCancelled(boolean state);
boolean isCancelled() throws InterruptedException;
void onResult(Collection2 result);
Object getResult();
boolean isPaused();
}
