package t3.utils.importexport.operations.jobs;

import t3.utils.data.importexport.sink.Sink;
import t3.utils.importexport.operations.sources.DataOperation;
import t3.utils.importexport.task.ExportTask;

/**
 * Migrates the documents of a reschema unit's source into its import plan.
 */
public class ImportOperation extends ExportTask {

    public ImportOperation(DataOperation source, Sink importPlan) {
        super(source, importPlan);
    }
}
