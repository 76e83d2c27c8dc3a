package t3.utils.script.query.builder;

import t3.utils.parser.IfStmtContext;

/**
 * One statement of a query script, as collected while the script's parse tree is walked.
 */
public class FunctionCall {

    private final IfStmtContext node;

    public FunctionCall(IfStmtContext node) {
        this.node = node;
    }

    public IfStmtContext getNode() {
        return node;
    }
}
