package t3.utils.mongo.operators;

import t3.utils.parser.NamedFunctionContext;

/**
 * An index-access component of a shell expression, such as db["orders"], with the expression
 * inside the brackets.
 */
public class KerberosLinkListener extends NodeContentProvider {
    private final NamedFunctionContext arguments;

    public KerberosLinkListener(String name, int start, NodeContentProvider parent, NamedFunctionContext arguments) {
        super(name, start, parent, null);
        this.arguments = arguments;
    }

    public NamedFunctionContext getArguments() {
        return arguments;
    }
}
