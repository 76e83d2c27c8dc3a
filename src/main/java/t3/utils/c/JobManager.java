package t3.utils.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import t3.utils.docsview.DocsListenerBase;

/**
 * Keeps the progress jobs of the documents views: it starts new ones and detaches a closed view
 * from the jobs it still listens to.
 */
public class JobManager {

    private final List<ProgressJob> jobs = new CopyOnWriteArrayList<>();

    /** A new job; it is run by its start(). */
    public ProgressJob newJob() {
        return new ProgressJob(this);
    }

    /** Stops the jobs from reporting to the listener, which is going away. */
    public void removeListener(DocsListenerBase listener) {
        for (ProgressJob job : jobs) {
            if (job.getListener() == listener) {
                job.detach();
            }
        }
    }

    void started(ProgressJob job) {
        Logger.debug("Job started: {}", job.getName());
        jobs.add(job);
    }

    void finished(ProgressJob job) {
        Logger.debug("Job finished: {}", job.getName());
        jobs.remove(job);
    }
}
