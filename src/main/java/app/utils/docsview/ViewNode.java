/*
 * Contract with one method that takes a Runnable to run on the UI thread.
 */
package app.utils.docsview;

public interface ViewNode {
    void asyncExecOnUiThread(Runnable runnable);
}
