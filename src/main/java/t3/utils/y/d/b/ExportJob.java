package t3.utils.y.d.b;

import t3.utils.data.importexport.sink.StreamWriter;
import t3.utils.importexport.task.ExportTask;
import t3.utils.y.d.d.DocumentSource;

/**
 * An export of documents held in memory through a stream writer, titled with the given name.
 */
public class ExportJob extends ExportTask {

    public ExportJob(String name, DocumentSource source, StreamWriter writer) {
        super(source, writer);
        source.setDisplayName(name);
    }
}
