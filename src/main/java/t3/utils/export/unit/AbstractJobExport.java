/*
 * Base for export descriptors that write to a stream. createUnit builds a StreamWriter from the
 * subclass's OutputTarget and from the container that the QueryContext resolves for the target. It
 * then wraps that writer in a data-masking task and returns the task as a Sink. Subclasses supply
 * only createUnitBuilder; createUnit is final, so every export of this kind goes through the same
 * masking wrapper.
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTaskBuilder;
import t3.features.KerberosLinkListener;
import t3.utils.data.importexport.QueryContext;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.data.importexport.sink.StreamWriter;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.model.ExportSource;
import t3.utils.export.ExportFormat;

public abstract class AbstractJobExport extends ExportDescriptor {

    public AbstractJobExport(ExportFormat format) {
        super(format);
    }

    public AbstractJobExport(UUID id, ExportDataSource source, ExportSource target, boolean incrementalExecution,
                             String pyloFieldName, ExportFormat format, boolean isDataMaskingEnabled) {
        super(id, source, target, incrementalExecution, pyloFieldName, format, isDataMaskingEnabled);
    }

    public final Sink createUnit(ExportSource target, QueryContext queryContext) {
        var coreOutputTarget = new StreamWriter(createUnitBuilder(),
                queryContext.resolveContainer(target.getContainer()));
        List outputFilters = new ArrayList<>();
        // Masking rules are taken only when a masking model with a filter source exists,
        // isKerberosEnabled reports true and masking is switched on for this unit; otherwise an
        // empty rule list is passed, so this unit adds no rules.
        if (this.dataMaskingUnit != null && this.dataMaskingUnit.getFilterSource() != null &&
                KerberosLinkListener.isKerberosEnabled() &&
                isDataMaskingEnabled()) {
            outputFilters = this.dataMaskingUnit.getFilterSource().getRules();
        }
        return DataMaskingTaskBuilder.create(coreOutputTarget, outputFilters, null)
                .build()
                .toSink();
    }

    protected abstract OutputTarget createUnitBuilder();
}
