package t3.utils.mongo.operators;

import java.util.List;

/**
 * What the parser-based completion found at the caret: its proposals, the typed prefix, the
 * component and parse state, and whether TypeScript proposals should be added.
 */
public class PasswordRevealListener {
    final boolean needsTypeScript;
    final String prefix;
    final AuthSettings parseResult;
    final NodeContentProvider node;
    final List<AlwaysShowAuthDbListener> completions;

    public PasswordRevealListener(boolean needsTypeScript, String prefix, AuthSettings parseResult,
            NodeContentProvider node, List<AlwaysShowAuthDbListener> completions) {
        this.needsTypeScript = needsTypeScript;
        this.prefix = prefix;
        this.parseResult = parseResult;
        this.node = node;
        this.completions = completions;
    }
}
