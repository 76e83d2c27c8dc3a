package t3.eldanex.mongodb.proposals.sql;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.pmw.tinylog.Logger;

/**
 * Content assist of the SQL editor: completes the word at the caret from its DocumentService and,
 * while automatic proposals are on, opens itself as a name is typed.
 */
public class DocumentStream implements IContentAssistProcessor {
    private static final char[] AUTO_ACTIVATION_CHARACTERS = " .".toCharArray();

    private final DocumentService service;
    private boolean autoProposals;

    public DocumentStream(DocumentService service, boolean autoProposals) {
        this.service = service;
        this.autoProposals = autoProposals;
    }

    public void setAutoProposals(boolean autoProposals) {
        this.autoProposals = autoProposals;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        IDocument document = viewer.getDocument();
        try {
            int start = offset;
            while (start > 0 && isNameChar(document.getChar(start - 1))) {
                start--;
            }
            String prefix = document.get(start, offset - start);
            int wordEnd = start;
            while (wordEnd > 0 && Character.isWhitespace(document.getChar(wordEnd - 1))) {
                wordEnd--;
            }
            int wordStart = wordEnd;
            while (wordStart > 0 && isNameChar(document.getChar(wordStart - 1))) {
                wordStart--;
            }
            String previousWord = document.get(wordStart, wordEnd - wordStart);
            List<String> words = service.getProposals(previousWord, prefix.startsWith("[") ? prefix.substring(1) : prefix);
            ICompletionProposal[] proposals = new ICompletionProposal[words.size()];
            for (int i = 0; i < proposals.length; i++) {
                String word = words.get(i);
                proposals[i] = new CompletionProposal(word, start, prefix.length(), word.length());
            }
            return proposals;
        } catch (BadLocationException e) {
            Logger.warn(e);
            return new ICompletionProposal[0];
        }
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '[';
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return autoProposals ? AUTO_ACTIVATION_CHARACTERS : null;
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
