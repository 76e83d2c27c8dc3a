package t3.eldanex.mongodb.querybuilder.panel;

import app.utils.uuid.PropertyStore;
import t3.eldanex.mongodb.settings.querybuilder.QueryBuilderUtils;

/**
 * Layout of the visual query builder beside a query editor: the weights of the splitter between them.
 */
public class QueryBuilderPanel {

    private QueryBuilderPanel() {
    }

    /** The splitter weights stored for the editor and the builder, or the given defaults. */
    public static int[] loadWeights(PropertyStore store, int editorWeight, int builderWeight) {
        return QueryBuilderUtils.readWeights(store, editorWeight, builderWeight);
    }
}
