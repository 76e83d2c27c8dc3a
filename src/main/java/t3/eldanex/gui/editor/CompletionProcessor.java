package t3.eldanex.gui.editor;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.querybuilder.assist.AssistProcessor;
import t3.eldanex.mongodb.querybuilder.assist.SuggestContext;
import t3.utils.mongo.operators.AlwaysShowAuthDbListener;
import t3.utils.mongo.operators.CompletionProvider;
import t3.utils.mongo.operators.ManualDbListener;

/**
 * Content assist of the IntelliShell editor: completes the statement at the caret from the shell's
 * parser and schema, with the proposals that the typed prefix starts, while the shell that supplies
 * them runs.
 */
class CompletionProcessor extends AssistProcessor {

    private static final ICompletionProposal[] NO_PROPOSALS = new ICompletionProposal[0];

    private final QueryEditorPanel panel;
    private final Supplier<Integer> statementStart;

    /**
     * @param statementStart gives the start offset of the statement at the caret, 0 when there is none
     */
    CompletionProcessor(final QueryEditorPanel panel, final SuggestContext context, final boolean autoActivation,
            final Supplier<Integer> statementStart) {
        super(context, autoActivation);
        this.panel = panel;
        this.statementStart = statementStart;
    }

    // The provider sees the text from the statement start on, so offsets are relative to it.
    @Override
    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
        final SuggestContext context = getContext();
        final int start = statementStart.get();
        if (context == null || context.getCompletionProvider() == null || offset < start
                || !panel.getController().isShellReady()) {
            return NO_PROPOSALS;
        }
        final IDocument document = viewer.getDocument();
        final String text;
        try {
            text = document.get(start, document.getLength() - start);
        } catch (BadLocationException e) {
            Logger.error(e);
            return NO_PROPOSALS;
        }
        final CompletionProvider provider = context.getCompletionProvider();
        final ManualDbListener result = provider.complete(text, offset - start);
        if (result == null || result.proposals == null) {
            return NO_PROPOSALS;
        }
        final String prefix = result.prefix == null ? "" : result.prefix;
        final int replaceOffset = Math.max(start, offset - prefix.length());
        final List<AlwaysShowAuthDbListener> matching = result.proposals.stream()
                .filter(item -> StringUtils.startsWithIgnoreCase(item.name, prefix)).toList();
        final ICompletionProposal[] proposals = new ICompletionProposal[matching.size()];
        for (int i = 0; i < proposals.length; i++) {
            final AlwaysShowAuthDbListener item = matching.get(i);
            final String content = item.content != null ? item.content : item.name;
            final int cursor = content.length() + item.cursorPosition;
            final String display = item.label != null ? item.label.getString() : item.name;
            proposals[i] = new ListedProposal(new CompletionProposal(content, replaceOffset, offset - replaceOffset, cursor,
                    null, display, null, item.description));
        }
        return proposals;
    }

    /**
     * A proposal that the pop-up lists even when it is the only one, so that a pop-up that opens by
     * itself while the user types inserts nothing that the user did not choose.
     */
    private record ListedProposal(ICompletionProposal proposal) implements ICompletionProposal, ICompletionProposalExtension4 {
        public void apply(final IDocument document) { proposal.apply(document); }
        public Point getSelection(final IDocument document) { return proposal.getSelection(document); }
        public String getAdditionalProposalInfo() { return proposal.getAdditionalProposalInfo(); }
        public String getDisplayString() { return proposal.getDisplayString(); }
        public Image getImage() { return proposal.getImage(); }
        public IContextInformation getContextInformation() { return proposal.getContextInformation(); }
        public boolean isAutoInsertable() { return false; }
    }
}
