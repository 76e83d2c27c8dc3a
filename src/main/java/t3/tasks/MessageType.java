package t3.tasks;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * The clock of the task scheduler: once a minute it asks the {@link TaskStore} to run the
 * scheduled tasks that are due.
 */
public enum MessageType {
    INSTANCE;

    private ScheduledExecutorService timer;
    private LocalDateTime lastMinute;

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "Task scheduler");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleAtFixedRate(this::tick, 1, 15, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    private void tick() {
        LocalDateTime minute = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        // Each minute is handled once even though the clock ticks several times in it.
        if (minute.equals(lastMinute)) {
            return;
        }
        lastMinute = minute;
        try {
            TaskStore.getInstance().runDue(minute);
        } catch (Exception e) {
            Logger.error(e, "Task scheduler tick failed");
        }
    }
}
