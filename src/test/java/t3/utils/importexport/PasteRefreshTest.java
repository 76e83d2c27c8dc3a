package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.utils.docsview.DocsViewEvent;
import t3.utils.docsview.DocsView;
import t3.utils.importexport.task.ExportTask;

/**
 * A paste into a collection tab is an import with the tab's documents view as its listener: when
 * it finishes, the view tells its count and runs its query again, so the pasted rows show at once.
 */
class PasteRefreshTest {

    @Test
    void finishedPasteRefreshesTheView() {
        Display.getDefault();
        List<String> calls = new ArrayList<>();
        DocsView view = (DocsView) Proxy.newProxyInstance(DocsView.class.getClassLoader(), new Class<?>[] { DocsView.class },
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        new StateMap(new ImportExportService(null, null, null), view, new DocsViewEvent(), OperationType.IMPORT, true, "")
                .finish(new ExportTask(null, null));
        assertEquals(List.of("onInfo", "refresh"), calls);
    }
}
