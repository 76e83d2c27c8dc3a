package t3.eldanex.gui.editor;

import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.custom.VerifyKeyListener;

import t3.utils.editor.source.ChangeDispatcher;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.shell.parse.model.QueryModel;
import t3.utils.shell.parse.model.QueryNode;

/**
 * Opens the completion proposals of a script editor by itself after the text that the user typed
 * was parsed, when the query under the caret is one that the filter wants suggestions for.
 */
class SuggestionHelper
{
    private final ChangeDispatcher dispatcher;
    private final Supplier<IRegion> regionSource;
    private final Function<QueryNode, Boolean> filter;
    private ScriptEditor editor;
    private boolean active = true;
    /**
     * Whether the user typed into the editor since the last parse; text that the program sets is not
     * typed, nor a key that the open proposal pop-up takes, as Return that chooses a proposal.
     */
    private boolean typed;
    private final VerifyKeyListener typingListener = event -> typed |= event.doit && event.character != 0 && !editor.isAssistOpen();

    SuggestionHelper(final ChangeDispatcher dispatcher, final Supplier<IRegion> regionSource, final Function<QueryNode, Boolean> filter)
    {
        this.dispatcher = dispatcher;
        this.regionSource = regionSource;
        this.filter = filter;
    }

    void attach(final ScriptEditor editor)
    {
        detach();
        this.editor = editor;
        editor.getViewer().getTextWidget().addVerifyKeyListener(typingListener);
    }

    void detach()
    {
        if (editor != null && !editor.isDisposed())
            editor.getViewer().getTextWidget().removeVerifyKeyListener(typingListener);
        this.editor = null;
    }

    void activate()
    {
        active = true;
    }

    void deactivate()
    {
        active = false;
    }

    /**
     * Called after each parse of the editor's text.
     */
    void update()
    {
        final boolean userTyped = typed;
        typed = false;
        if (!userTyped || !active || editor == null || editor.isDisposed() || !editor.getViewer().getTextWidget().isFocusControl()) return;

        final Object query = dispatcher.getQuery();
        final IRegion region = regionSource.get();
        if (!(query instanceof QueryModel) || region == null) return;

        final ProjectionViewer viewer = editor.getViewer();
        final int caret = viewer.widgetOffset2ModelOffset(viewer.getTextWidget().getCaretOffset());
        if (caret < region.getOffset() || caret > region.getOffset() + region.getLength()) return;

        final QueryNode node = ((QueryModel) query).findNode(caret);
        if (node != null && Boolean.TRUE.equals(filter.apply(node)) && viewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
            viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
    }
}
