package t3.utils.importexport.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Collection2;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ColumnGroupNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTaskBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleItem;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingType;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.mongo.DocumentCodec;
import t3.utils.sqlexport.model.ColumnDef;

/**
 * A transfer through a masking writer: every document, the last partial batch too, reaches the
 * target masked.
 */
class ExportTaskTest {

    @Test
    void maskedTransferDeliversEveryBatch() {
        List<Collection2> documents = IntStream.range(0, 150)
                .mapToObj(i -> DocumentCodec.fromDocument(new Document("_id", i).append("ssn", "123-45-" + i)))
                .toList();
        CollectionSource source = new CollectionSource() {
            @Override
            public void open() {
            }

            @Override
            public Iterator<Collection2> records() {
                return documents.iterator();
            }

            @Override
            public void close() {
            }

            @Override
            public String getDisplayString() {
                return "people";
            }
        };
        List<Collection2> written = new ArrayList<>();
        Sink target = new Sink() {
            @Override
            public void open() {
            }

            @Override
            public void write(Collection2 d, ProgressCallback cb) {
                written.add(d);
            }

            @Override
            public void close() {
            }
        };
        ColumnGroupNode ssn = new ColumnGroupNode(null, new ColumnDef(null, "ssn", null));
        ssn.getMaskings().add(new MaskingRuleItem(MaskingType.REDACT, "", null));

        ExportTask task = new ExportTask(source, DataMaskingTaskBuilder.create(target, List.of(ssn), null).build().toSink());
        task.run();

        assertTrue(task.isFinished());
        assertEquals(150, written.size());
        assertEquals(149, written.get(149).getChild("_id").getValue());
        assertEquals("**********", written.get(149).getChild("ssn").getValue());
        assertEquals("123-45-149", documents.get(149).getChild("ssn").getValue());
    }
}
