package t3.utils.docsview;

import app.utils.docsview.TaskBase;

/**
 * Work that a documents view runs on the background pool, and whose progress the view shows.
 */
public interface ViewTask extends Runnable, TaskBase {
}
