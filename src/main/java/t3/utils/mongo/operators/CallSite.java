package t3.utils.mongo.operators;

import java.util.List;

import t3.utils.mongo.shell.completion.CallKind;

/**
 * The call or index access whose brackets hold the caret, as in db.c.find({|}): how it is
 * written, the component it is applied to, and its argument tokens: the unclosed { and [ from the
 * outermost down to the caret, then the token just before the component at the caret.
 */
public class CallSite {
    private final CallKind kind;
    private final NodeContentProvider receiver;
    private final List<Object> args;

    public CallSite(CallKind kind, NodeContentProvider receiver, List<Object> args) {
        this.kind = kind;
        this.receiver = receiver;
        this.args = args;
    }

    public CallKind getKind() {
        return kind;
    }

    public NodeContentProvider getReceiver() {
        return receiver;
    }

    public List<Object> getArgs() {
        return args;
    }
}
