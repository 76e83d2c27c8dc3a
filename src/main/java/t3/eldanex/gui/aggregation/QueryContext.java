package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

import app.utils.DbRefLink;

/**
 * What AggregateVisitor reads from a parsed aggregation script: the script's tokens, and one node
 * per aggregate call found, holding its stages and options or the error that stopped it.
 */
public class QueryContext {
    /**
     * Names of the script variable that lists the stages excluded from the pipeline, as pairs of
     * a 1-based "stage" position and the stage "source" object.
     */
    static final List<String> DISABLED_STAGE_VARIABLES = List.of("__disabled_aggregation_stages");

    final CommonTokenStream tokenStream;
    private final List<ConnectionNode> nodes = new ArrayList<>();

    public QueryContext(CommonTokenStream tokenStream) {
        this.tokenStream = tokenStream;
    }

    /**
     * The text of a stage's argument, trimmed, its lines after the first without the indentation
     * that they share in the script; a parse tree gives the text of its tokens.
     */
    static String formatContent(Object content) {
        String text = content instanceof ParseTree tree ? tree.getText().trim() : content == null ? "" : content.toString().trim();
        int lineEnd = text.indexOf('\n');
        return lineEnd < 0 ? text : text.substring(0, lineEnd + 1) + text.substring(lineEnd + 1).stripIndent();
    }

    void addAggregation(String collectionName, List<DbRefLink> stages, Map options) {
        nodes.add(new ConnectionNode(this, collectionName, stages, options));
    }

    void addNode(ConnectionNode node) {
        nodes.add(node);
    }

    public List<ConnectionNode> getNodes() {
        return nodes;
    }
}
