/*
 * Builds a plan stage from an explain stage document that nests its input stages, reading the
 * usual execution counters and turning each nested stage into a child through PlanStage.create.
 * The display document is a copy without the nested stages, because those appear as child nodes
 * instead; the full document stays available through getDocument.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import app.utils.CollationConverter;

public abstract class InputStage extends PlanStage {
    
    @Override
    protected void setDisplayDocument(Document displayDocument) {
        // Copying first leaves the passed document, which PlanStage also keeps as the raw
        // document, untouched by the removals.
        Document doc = new Document(displayDocument);
        doc.remove("inputStage");
        doc.remove("inputStages");

        super.setDisplayDocument(doc);
    }

    protected InputStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);

        // getValue handles the cases when the specified key is missing

        // the stage name, should always be defined
        setName((String)CollationConverter.getValue(stage, List.of("stage"), String.class, "Unknown"));     // NOTE: not sure if should fail if missing?

        // Each counter passes -1L as the fallback, the same sentinel the PlanStage fields start
        // with, so an absent counter reads as unknown; reading as Number and narrowing with
        // longValue accepts Integer, Long or Double values alike.
        setNReturned(((Number)CollationConverter.getValue(stage, List.of("nReturned"), Number.class, -1L)).longValue());
        setWorks(((Number)CollationConverter.getValue(stage, List.of("works"), Number.class, -1L)).longValue());
        setAdvanced(((Number)CollationConverter.getValue(stage, List.of("advanced"), Number.class, -1L)).longValue());
        setNeedTime(((Number)CollationConverter.getValue(stage, List.of("needTime"), Number.class, -1L)).longValue());
        setNeedYield(((Number)CollationConverter.getValue(stage, List.of("needYield"), Number.class, -1L)).longValue());
        // The executionTimeMillisEstimate value becomes the execution time that getTimeMillis and
        // getSelfTimeMillis use.
        setExecutionTimeMillis(((Number)CollationConverter.getValue(stage, List.of("executionTimeMillisEstimate"), Number.class, -1L)).longValue());
        setKeysExamined(((Number)CollationConverter.getValue(stage, List.of("keysExamined"), Number.class, -1L)).longValue());
        setDocsExamined(((Number)CollationConverter.getValue(stage, List.of("docsExamined"), Number.class, -1L)).longValue());

        // A single inputStage wins and inputStages is read only when it is absent. Children are
        // built inside this constructor, so the subtree is created depth first while any namespace
        // pushed by createFromKey is still on the context.
        Document inputStage = (Document)stage.get("inputStage", Document.class);
        if (inputStage != null)
            addChild(PlanStage.create(context, inputStage));
        else {
            List inputStages = stage.getList("inputStages", Document.class);
            if (inputStages != null) {
                for (Document input : (List<Document>)inputStages)
                    addChild(PlanStage.create(context, input));
            }
        }
    }
}
