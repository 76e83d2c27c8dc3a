package t3.utils.mongo.operators;

import java.util.List;

/**
 * The completion result at a caret: the typed prefix that proposals replace, the name of the
 * component at the caret, whether the caret sits in a strict (JSON-only) context, the caret
 * offset and the proposals.
 */
public class ManualDbListener {
    public final String prefix;
    public final String name;
    public final boolean strict;
    public final int offset;
    public final List<AlwaysShowAuthDbListener> proposals;

    public ManualDbListener(String prefix, String name, boolean strict, int offset, List<AlwaysShowAuthDbListener> proposals) {
        this.prefix = prefix;
        this.name = name;
        this.strict = strict;
        this.offset = offset;
        this.proposals = proposals;
    }
}
