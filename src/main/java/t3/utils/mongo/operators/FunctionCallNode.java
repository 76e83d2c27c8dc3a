package t3.utils.mongo.operators;

import t3.utils.parser.ArgumentsContext;

/**
 * A call component of a shell expression, such as getCollection("orders"), with its arguments.
 */
public class FunctionCallNode extends NodeContentProvider {
    private final ArgumentsContext arguments;

    public FunctionCallNode(String name, int start, NodeContentProvider parent, ArgumentsContext arguments) {
        super(name, start, parent, null);
        this.arguments = arguments;
    }

    public ArgumentsContext getArguments() {
        return arguments;
    }
}
