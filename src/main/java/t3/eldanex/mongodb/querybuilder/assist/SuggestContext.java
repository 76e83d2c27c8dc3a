package t3.eldanex.mongodb.querybuilder.assist;

import t3.utils.mongo.operators.CompletionProvider;
import t3.utils.shell.context.completion.ProposalSource;

/**
 * What a query editor's content assist draws its proposals from: the names read from the server
 * behind the shell and the parser and schema completion.
 */
public class SuggestContext {

    private final ProposalSource proposalSource;
    private final CompletionProvider completionProvider;

    public SuggestContext(ProposalSource proposalSource, CompletionProvider completionProvider) {
        this.proposalSource = proposalSource;
        this.completionProvider = completionProvider;
    }

    public ProposalSource getProposalSource() {
        return proposalSource;
    }

    public CompletionProvider getCompletionProvider() {
        return completionProvider;
    }
}
