package app.utils.docsview;

/**
 * A view that follows the progress of its current background request.
 */
public interface DocsListenerBase {

    /** Makes the given request the one this view follows. */
    void attach(DocsViewEvent event);

    boolean isCurrent(DocsViewEvent event);

    void setEvent(DocsViewEvent event);

    void showProgress(long position, long length);
}
