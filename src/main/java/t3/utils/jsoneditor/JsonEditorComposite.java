package t3.utils.jsoneditor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The text editor of the JSON editor windows: a source viewer with undo and redo that knows
 * whether its text changed since it was last set.
 */
public class JsonEditorComposite extends Composite {

    /** The editor itself, for handlers that act on it. */
    final JsonEditorComposite jsonEditor = this;

    private final SourceViewer viewer;

    private String savedText = "";

    public JsonEditorComposite(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        viewer = new SourceViewer(this, null, style | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setDocument(new Document());
        TextViewerUndoManager undoManager = new TextViewerUndoManager(100);
        viewer.setUndoManager(undoManager);
        undoManager.connect(viewer);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
    }

    public SourceViewer getSourceViewer() {
        return viewer;
    }

    public String getText() {
        return viewer.getDocument().get();
    }

    /** Sets the text as the saved state: the editor is clean and has no undo history. */
    public void setText(String text) {
        savedText = text == null ? "" : text;
        viewer.getDocument().set(savedText);
        viewer.getUndoManager().reset();
    }

    /** Replaces the whole text as one edit that can be undone. */
    public void replaceText(String text) {
        viewer.getDocument().set(text == null ? "" : text);
    }

    public boolean isDirty() {
        return !getText().equals(savedText);
    }

    public void addTextModifyListener(ModifyListener listener) {
        viewer.getTextWidget().addModifyListener(listener);
    }

    public void addEditorListener(IDocumentListener listener) {
        viewer.getDocument().addDocumentListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        viewer.getTextWidget().addKeyListener(listener);
    }

    @Override
    public boolean setFocus() {
        // the text widget is gone once the editor is disposed, as when its dialog closes
        return viewer.getTextWidget() != null && viewer.getTextWidget().setFocus();
    }

    /** Runs the undo manager's undo, the editor's toolbar action. */
    void performAction() {
        if (viewer.getUndoManager().undoable()) {
            viewer.getUndoManager().undo();
        }
    }
}
