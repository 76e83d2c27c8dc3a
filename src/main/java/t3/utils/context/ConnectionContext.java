package t3.utils.context;

import app.utils.ValueFormat;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.ReadOnlyable;
import t3.utils.c.JobManager;
import t3.utils.docsview.MongoDocsViewController;
import t3.utils.docsview.ViewContext;
import t3.utils.importexport.ImportExportService;

/**
 * The application controller as the documents views see it: the connections, the services that run
 * their requests, the way they show values and the jobs that follow their background work.
 */
public interface ConnectionContext extends t3.utils.collectionview.ConnectionContext {

    /** Makes the document operations of one view, checked against that view's read-only state. */
    interface ControllerFactory {
        MongoDocsViewController create(ReadOnlyable view);
    }

    ConnectionManager getConnectionManager();

    /** The connection selected in the connection tree, or null when none is. */
    Connection2 getConnection();

    ViewContext getDocsView();

    ImportExportService getQueryRunner();

    void cancelDocsEvent(DocsViewEvent event);

    ValueFormat getValueFormat();

    /** The jobs that show the background work of the views in the operations list. */
    JobManager getJobBuilder();

    default ControllerFactory getControllerFactory() {
        return view -> new MongoDocsViewController(getDocsView().withReadOnlyCheck(view));
    }
}
