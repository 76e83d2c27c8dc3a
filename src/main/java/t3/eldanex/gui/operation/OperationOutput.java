/*
 * Collects the documents that an operation produces, grouped under their target collection key,
 * keeping the order in which keys were first added and the order of documents within each list.
 */
package t3.eldanex.gui.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.utils.document.Collection2;
import t3.eldanex.gui.reschema.CollectionKey;

public class OperationOutput {
    LinkedHashMap outputsByTarget = new LinkedHashMap();

    public void addOutput(CollectionKey target, Collection2 c) {
        // Keys are matched by CollectionKey equality, so equal keys share one list.
        if (outputsByTarget.containsKey(target)) {
            ((List) outputsByTarget.get(target)).add(c);
        } else {
            List list = new ArrayList();
            list.add(c);
            outputsByTarget.put(target, list);
        }
    }

    public LinkedHashMap getOutputs() {
        return outputsByTarget;
    }
}
