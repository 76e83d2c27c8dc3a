package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.docsview.DocsViewEvent;
import t3.utils.data.importexport.sink.StreamWriter;
import t3.utils.docsview.DocsView;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.importexport.task.ExportTask;
import t3.utils.y.d.a.a.FormatWriter;
import t3.utils.y.d.a.b.ShellSink;
import t3.utils.y.d.b.ExportJob;
import t3.utils.y.d.d.DocumentSource;

/**
 * A paste into a collection tab is an import with the tab's documents view as its listener: when
 * it finishes, the view tells its count and runs its query again, so the pasted rows show at once.
 * Copy Document is an export to the clipboard with the view as its listener: it ends with no message.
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

    @Test
    void copyToTheClipboardTellsNoMessage() throws Exception {
        List<Object> messages = new CopyOnWriteArrayList<>();
        DocsView view = (DocsView) Proxy.newProxyInstance(DocsView.class.getClassLoader(), new Class<?>[] { DocsView.class },
                (proxy, method, args) -> {
                    if ("onInfo".equals(method.getName())) {
                        messages.add(args[1]);
                    }
                    return null;
                });
        // as DocsViewBase.copySelectedDocuments starts it
        ExportJob job = new ExportJob("Selected documents", new DocumentSource(new ArrayList<>(List.of(new Document("_id", 1)))),
                new StreamWriter(new FormatWriter(new FormatOptions()), new ShellSink(new Shell(Display.getDefault()))));
        new ImportExportService(null, null, null).runExportAsync(job, view, false);
        for (long end = System.currentTimeMillis() + 5000; messages.isEmpty() && System.currentTimeMillis() < end; ) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertEquals(List.of(""), messages);
    }
}
