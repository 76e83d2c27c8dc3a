package t3.utils.mongo.operators;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * Proposal types whose proposals are inserted as calls, with parentheses and a caret position
 * inside them.
 */
public final class ProposalTypes {
    public static final Set<String> callableTypes = ImmutableSet.of("function", "method");

    private ProposalTypes() {
    }
}
