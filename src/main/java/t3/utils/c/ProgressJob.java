package t3.utils.c;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsViewEvent;
import t3.utils.docsview.DocsListenerBase;

/**
 * A background job of a documents view: it follows one request in the view's place, passes its
 * progress and messages on to the view while the view listens, and hands its closing message to
 * the job's callback.
 */
public class ProgressJob implements DocsListenerBase {

    private final JobManager manager;
    private final Set<ProgressFlag> flags = EnumSet.noneOf(ProgressFlag.class);
    private volatile DocsListenerBase listener;
    private Function syncCallback;
    private String name = "";
    private String[] messages = new String[0];
    private volatile DocsViewEvent currentRequest;
    private long lastTotal;

    ProgressJob(JobManager manager) {
        this.manager = manager;
    }

    public ProgressJob listener(DocsListenerBase listener) {
        this.listener = listener;
        return this;
    }

    public ProgressJob syncCallback(Function syncCallback) {
        this.syncCallback = syncCallback;
        return this;
    }

    public ProgressJob name(String name) {
        this.name = name;
        return this;
    }

    public ProgressJob flag(ProgressFlag flag) {
        flags.add(flag);
        return this;
    }

    public ProgressJob messages(String... messages) {
        this.messages = messages;
        return this;
    }

    public ProgressJob start() {
        Logger.info("{}: {}", name, String.join(", ", messages));
        manager.started(this);
        return this;
    }

    public String getName() {
        return name;
    }

    DocsListenerBase getListener() {
        return listener;
    }

    /** The view no longer follows this job; the job runs on without it. */
    void detach() {
        listener = null;
    }

    public DocsViewEvent getCurrentRequest() {
        return currentRequest;
    }

    @Override
    public void setCurrentRequest(DocsViewEvent request) {
        this.currentRequest = request;
    }

    @Override
    public void attach(DocsViewEvent event) {
        currentRequest = event;
        DocsListenerBase l = listener;
        if (l != null) {
            l.attach(event);
        }
    }

    @Override
    public boolean isCurrent(DocsViewEvent event) {
        return event != null && event == currentRequest;
    }

    @Override
    public void setEvent(DocsViewEvent event) {
        currentRequest = event;
        DocsListenerBase l = listener;
        if (l != null) {
            l.setEvent(event);
        }
    }

    @Override
    public void showProgress(long position, long length) {
        lastTotal = length;
        DocsListenerBase l = listener;
        if (l != null) {
            l.showProgress(position, length);
        }
    }

    @Override
    public void onError(String title, Throwable throwable) {
        Logger.warn(throwable, "{} failed", name);
        manager.finished(this);
        DocsListenerBase l = listener;
        if (l != null) {
            l.onError(title, throwable);
        }
    }

    /** The closing message of the job: it goes to the callback, then to the view. */
    @Override
    @SuppressWarnings("unchecked")
    public void onInfo(String title, String message) {
        manager.finished(this);
        DocsListenerBase l = listener;
        if (l != null && flags.contains(ProgressFlag.ADD_PROGRESS_AT_END)) {
            l.showProgress(lastTotal, lastTotal);
        }
        if (syncCallback != null) {
            syncCallback.apply(message);
        }
        if (l != null) {
            l.onInfo(title, message);
        }
    }
}
