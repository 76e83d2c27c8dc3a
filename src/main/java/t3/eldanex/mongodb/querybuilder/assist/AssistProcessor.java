package t3.eldanex.mongodb.querybuilder.assist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Base of a query editor's content assist: it proposes completions from its suggest context and,
 * while auto activation is on, opens the proposals when a "." is typed.
 */
public abstract class AssistProcessor implements IContentAssistProcessor {

    private static final char[] AUTO_ACTIVATION_CHARACTERS = {'.'};

    private SuggestContext context;
    private boolean autoActivation;

    /** A null context gives no proposals until one is set. */
    protected AssistProcessor(SuggestContext context, boolean autoActivation) {
        this.context = context;
        this.autoActivation = autoActivation;
    }

    public SuggestContext getContext() {
        return context;
    }

    public void setContext(SuggestContext context) {
        this.context = context;
    }

    public boolean isAutoActivation() {
        return autoActivation;
    }

    public void setAutoActivation(boolean autoActivation) {
        this.autoActivation = autoActivation;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return autoActivation ? AUTO_ACTIVATION_CHARACTERS : null;
    }

    // No context information is offered, as the JFace contract allows with null.
    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }
}
