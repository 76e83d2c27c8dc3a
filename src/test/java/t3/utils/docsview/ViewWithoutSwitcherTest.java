package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.KeyBuilder;
import app.utils.uuid.ViewType;
import t3.utils.context.ConnectionContext;
import t3.utils.export.ExportFormat;

/**
 * A documents view without the view switcher, as the monitoring tabs have, changes to its JSON
 * and tree views when the View menu asks for them.
 */
class ViewWithoutSwitcherTest {

    @Test
    void viewWithoutSwitcherChangesView() {
        Shell shell = new Shell(Display.getDefault());
        try {
            DocsViewBase view = new BaseDocsView(shell, SWT.NONE, new NoConnection(), EditionFeature.DATABASE_STATISTICS) { };
            view.viewContainer = new CollectionResultsPanel(view, KeyBuilder.DEFAULT, view, null);
            view.viewContainer.initWithFormat(true, true, false, ViewType.TABLE_VIEW, ExportFormat.JSON_PURE_MULTILINE);
            view.createDefaultStatusComposite(view);

            view.showJsonView(false);
            assertTrue(view.isJsonViewActive());
            view.showTreeView(false);
            assertTrue(view.isTreeViewActive());
        } finally {
            shell.dispose();
        }
    }

    /** A context that offers the view nothing; switching views needs none of it. */
    private static final class NoConnection implements ConnectionContext {
        @Override
        public ControllerFactory getControllerFactory() {
            return view -> null;
        }

        @Override
        public ConnectionManager getConnectionManager() {
            return null;
        }

        @Override
        public Connection2 getConnection() {
            return null;
        }

        @Override
        public ViewContext getDocsView() {
            return null;
        }

        @Override
        public t3.utils.importexport.ImportExportService getQueryRunner() {
            return null;
        }

        @Override
        public void cancelDocsEvent(DocsViewEvent event) {
        }

        @Override
        public app.utils.ValueFormat getValueFormat() {
            return null;
        }

        @Override
        public t3.utils.c.JobManager getJobBuilder() {
            return null;
        }

        @Override
        public app.utils.DocsViewContext createFactory() {
            return null;
        }
    }
}
