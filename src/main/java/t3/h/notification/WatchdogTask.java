package t3.h.notification;

import java.util.TimerTask;

/**
 * Periodic check of the notification service: starts the event stream again when it is not
 * running and no restart is pending.
 */
class WatchdogTask extends TimerTask {

    private final NotificationService service;

    WatchdogTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.restartTask == null) {
            service.start();
        }
    }
}
