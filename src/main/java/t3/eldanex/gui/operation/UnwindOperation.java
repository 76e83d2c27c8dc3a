/*
 * Runs a list of nested operations once for each value of a field: each child of an object or
 * array, or the field itself otherwise. Each value gets its own copy of the current document, and
 * the nested operations run on that copy in list order. The copy, plus any documents the nested
 * operations send to other collections, goes into the output. AddFieldOperations marked fromUnwind
 * take their source from the current value, and relationship counters that aren't automatic move
 * on once per call, after all values are done.
 */
package t3.eldanex.gui.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.CollectionKey;
import t3.eldanex.gui.reschema.ErrorLog;

public class UnwindOperation extends Operation {
    List operations;
    String path;

    public UnwindOperation(CollectionKey targetCollection, String path, List operations) {
        super(OperationType.UNWIND, targetCollection);
        this.path = path;
        this.operations = operations;
    }

    @Override
    public String getDescription() {
        return "Unwind " + path;
    }

    @Override
    public OperationOutput apply(Collection2 c, Collection2 root, ErrorLog errorLog) {
        OperationOutput output = new OperationOutput();
        // The path is resolved from root rather than c, so the values come from the root document.
        DocumentNode target = root.getByPath(path);
        // Counters that aren't automatic are gathered here and incremented once after all values,
        // so every copy made from this document gets the same key; three array elements would all
        // receive, say, 4.
        List incrementalRelationships = new ArrayList();

        //collect relationships whose counters are not incremented automatically
        for (var o : operations) {
            Operation op = (Operation) o;
            if (op.getType().equals(OperationType.INSERT_RELATIONSHIP)) {
                InsertRelationshipOperation iro = (InsertRelationshipOperation) op;
                if (!iro.isAutomaticIncremental()) {
                    incrementalRelationships.add(iro);
                }
            }
        }

        // When the path finds nothing, the output is empty, but the gathered counters are still
        // incremented.
        if (target != null) {
            //apply operations to unwound values
            if (target.getType().equals(FieldType.OBJECT) || target.getType().equals(FieldType.ARRAY)) {
                // Each child yields one copy of c in the output, so a three-element array yields
                // three documents.
                for (DocumentNode doc : target.getChildren()) {
                    // Every value starts from the same untransformed c, so changes made for one
                    // value don't carry into the next.
                    var cCopy = c.copy2();
                    // Renames the source node in the root document itself, not a copy, and restores
                    // its name afterwards.
                    String originalName = doc.getName();
                    doc.setName("extractedValue");
                    applyToValue(doc, cCopy, root, errorLog, output);
                    doc.setName(originalName);
                    output.addOutput(getTargetCollection(), cCopy);
                }
            } else {
                var cCopy = c.copy2();
                String originalName = target.getName();
                target.setName("extractedValue");
                applyToValue(target, cCopy, root, errorLog, output);
                target.setName(originalName);
                output.addOutput(getTargetCollection(), cCopy);
            }
        }

        //increment relationship counters
        for (Object o : incrementalRelationships) {
            ((InsertRelationshipOperation) o).incrementCounter();
        }
        return output;
    }

    private void applyToValue(DocumentNode newRoot, Collection2 cCopy, Collection2 root, ErrorLog errorLog, OperationOutput output) {
        // The nested operations share one copy, so each one sees the changes made by those before
        // it.
        for (Object o : operations) {
            Operation op = (Operation) o;
            if (op.getType().equals(OperationType.ADD)) {
                AddFieldOperation afo = (AddFieldOperation) op;
                if (afo.isFromUnwind()) {
                    // The source document is set again for each value, so a fromUnwind add copies
                    // from the current value and not the previous one.
                    afo.setSourceDocument(newRoot);
                }
            }
            // Documents that a nested operation writes to another collection, such as extracted
            // values, join the unwind's output; cCopy itself is added by apply.
            Map nested = op.apply(cCopy, root, errorLog).getOutputs();
            for (Object key : nested.keySet()) {
                if (!key.equals(op.getTargetCollection())) {
                    for (Object d : (List) nested.get(key)) {
                        output.addOutput((CollectionKey) key, (Collection2) d);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        // The nested operations hold the counters, so they are reset for the next run.
        for (Object o : operations) {
            ((Operation) o).reset();
        }
    }

    @Override
    public Operation copy() {
        // Each nested operation is copied through its own copy, so counters in the copied
        // operations start at 0; the target collection key is passed on as it is.
        List copied = new ArrayList();
        for (Object o : operations) {
            Operation op = (Operation) o;
            copied.add(op.copy());
        }
        return new UnwindOperation(getTargetCollection(), path, copied);
    }
}
