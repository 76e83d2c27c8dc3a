package t3.h.notification;

import java.util.TimerTask;

/**
 * The pending restart of the notification service: clears the pending mark, then starts the
 * service again.
 */
class RestartTask extends TimerTask {

    private final NotificationService service;

    RestartTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service) {
            service.restartTask = null;
            service.start();
        }
    }
}
