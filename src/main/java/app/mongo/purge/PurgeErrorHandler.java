/*
 * Logs an uncaught delete-thread exception, records it as the job's error and makes submit reject
 * further documents.
 */
package app.mongo.purge;

import org.pmw.tinylog.Logger;

class PurgeErrorHandler implements Thread.UncaughtExceptionHandler {

    final PurgeJob job;

    PurgeErrorHandler(PurgeJob job) {
        this.job = job;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Logger.error(e);
        job.error = e;
        job.stopped = true;
    }
}
