package t3.utils.importexport.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoInterruptedException;

import app.utils.document.Collection2;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ColumnGroupNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTaskBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleItem;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingType;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.mongo.DocumentCodec;
import t3.utils.sqlexport.model.ColumnDef;

/**
 * A transfer through a masking writer: every document, the last partial batch too, reaches the
 * target masked; an object or array field is written as its rule says, a random Decimal128 stays a
 * Decimal128 and a shuffled number keeps none of its original value. A cancelled transfer that ends
 * in an error ends as cancelled, with no failure.
 */
class ExportTaskTest {

    @Test
    void maskedTransferDeliversEveryBatch() {
        List<Collection2> documents = IntStream.range(0, 150)
                .mapToObj(i -> DocumentCodec.fromDocument(new Document("_id", i).append("ssn", "123-45-" + i)))
                .toList();
        List<Collection2> written = new ArrayList<>();
        ColumnGroupNode ssn = new ColumnGroupNode(null, new ColumnDef(null, "ssn", null));
        ssn.getMaskings().add(new MaskingRuleItem(MaskingType.REDACT, "", null));

        ExportTask task = new ExportTask(source(documents), DataMaskingTaskBuilder.create(into(written), List.of(ssn), null).build().toSink());
        task.run();

        assertTrue(task.isFinished());
        assertEquals(150, written.size());
        assertEquals(149, written.get(149).getChild("_id").getValue());
        assertEquals("**********", written.get(149).getChild("ssn").getValue());
        assertEquals("123-45-149", documents.get(149).getChild("ssn").getValue());
    }

    @Test
    void maskedTransferWritesObjectsArraysDecimalsAndNumbersAsTheirRulesSay() {
        List<Collection2> written = new ArrayList<>();
        List<ColumnGroupNode> rules = new ArrayList<>();
        for (String[] rule : new String[][] {{"address", "HASH"}, {"tags", "NULLIFY"}, {"price", "RANDOM"}, {"phone", "SHUFFLE"}}) {
            ColumnGroupNode field = new ColumnGroupNode(null, new ColumnDef(null, rule[0], null));
            field.getMaskings().add(new MaskingRuleItem(MaskingType.valueOf(rule[1]), "", null));
            rules.add(field);
        }
        Document original = new Document("_id", 1).append("address", new Document("city", "Oslo")).append("tags", List.of("a", "b"))
                .append("price", Decimal128.parse("12.50")).append("phone", 5550123L);

        new ExportTask(source(List.of(DocumentCodec.fromDocument(original))), DataMaskingTaskBuilder.create(into(written), rules, null).build().toSink()).run();

        assertEquals(1, written.size());
        // as the connection sink writes it
        Document masked = DocumentCodec.toDocument(written.get(0));
        assertEquals(64, ((String) masked.get("address")).length());
        assertNull(masked.get("tags"));
        assertInstanceOf(Decimal128.class, masked.get("price"));
        assertNotEquals(original.get("price"), masked.get("price"));
        assertInstanceOf(String.class, masked.get("phone"));
    }

    @Test
    void cancelledTransferEndingInAnErrorEndsAsCancelled() {
        // a cancel stops the task, then interrupts its thread: the driver throws in the write or in
        // the listener's finish (a copy lists the source's indexes there)
        for (boolean inWrite : new boolean[] {true, false}) {
            List<Throwable> failures = new ArrayList<>();
            List<String> warnings = new ArrayList<>();
            ExportTask[] task = new ExportTask[1];
            task[0] = new ExportTask(source(List.of(DocumentCodec.fromDocument(new Document("_id", 1)))), new Sink() {
                @Override
                public void open() {
                }

                @Override
                public void write(Collection2 d, ProgressCallback cb) {
                    task[0].stop();
                    if (inWrite) {
                        throw new MongoInterruptedException("Interrupted waiting for lock", null);
                    }
                }

                @Override
                public void close() {
                }
            });
            task[0].setListener(new ExportListener() {
                @Override
                public void start(ExportTask t) {
                }

                @Override
                public void finish(ExportTask t) {
                    throw new MongoInterruptedException("Interrupted waiting for lock", null);
                }

                @Override
                public void warn(ExportTask t, String warning) {
                    warnings.add(warning);
                }

                @Override
                public void fail(ExportTask t, Throwable e) {
                    failures.add(e);
                }

                @Override
                public void log(String line) {
                }

                @Override
                public void progress(long done, long total) {
                }
            });
            task[0].run();

            assertEquals(List.of(), failures);
            assertEquals(List.of("Cancelled after " + (inWrite ? 0 : 1) + " documents"), warnings);
        }
    }

    private static Sink into(List<Collection2> written) {
        return new Sink() {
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
    }

    private static CollectionSource source(List<Collection2> documents) {
        return new CollectionSource() {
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
    }
}
