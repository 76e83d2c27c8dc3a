package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.format.FormatSelection;
import app.utils.DocsViewContext;
import app.utils.JsonWriteMode;
import app.utils.document.Collection2;
import app.utils.document.DocumentList;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.export.ExportFormat;
import t3.utils.json.JsonFormatter;

/**
 * Read-only JSON text of a result's documents, one after another, in the chosen JSON export format;
 * the document under the caret counts as the selected one.
 */
public class JsonDocsView extends Composite {

    /** The format type that selects pure JSON over the format chosen before. */
    public static final String PURE_JSON_FORMAT_TYPE = "pure";

    final ScriptEditor textView;
    private final DocsSession session;
    private DocumentList document;
    private final List<Collection2> shown = new ArrayList<>();
    // start offset in the text of each shown document
    private final List<Integer> offsets = new ArrayList<>();
    private String renderedText = "";
    private ExportFormat exportFormat = ExportFormat.JSON_MONGO_SHELL;
    private FormatSelection format;

    public JsonDocsView(Composite parent, int style, DocsSession session, DocsViewContext context) {
        super(parent, style);
        this.session = session;
        setLayout(new FillLayout());
        textView = new ScriptEditor(this, SWT.NONE, EditorLanguage.JAVA_JSON, ScriptEditor.FLAG_FIND);
        textView.setEditableState(false);
        textView.getViewer().getTextWidget().addMouseListener(new RightClickListener(this, session));
        setMenu(textView.getContextMenu());
    }

    public ScriptEditor getEditor() {
        return textView;
    }

    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
        rerender();
    }

    public void setFormat(FormatSelection format) {
        this.format = format;
        rerender();
    }

    /** Selects the format and whether its type is pure JSON, then shows the text again. */
    public void updateFormat(FormatSelection format, String formatType) {
        this.format = format;
        if (PURE_JSON_FORMAT_TYPE.equals(formatType)) {
            exportFormat = ExportFormat.JSON_PURE_MULTILINE;
        }
        rerender();
    }

    public void setFocusListener(FocusListener focusListener) {
        textView.addTextFocusListener(focusListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    /** Shows the documents; with keepPosition the caret stays where it was. */
    public void setDocument(DocumentList document, boolean keepPosition) {
        this.document = document;
        int caret = textView.getViewer().getTextWidget().getCaretOffset();
        int top = textView.getViewer().getTopIndex();
        render();
        if (keepPosition) {
            textView.getViewer().getTextWidget().setCaretOffset(Math.min(caret, renderedText.length()));
            textView.getViewer().setTopIndex(top);
        }
    }

    public void updateDocument(DocumentList document, Collection2 changed) {
        setDocument(document, true);
        revealDocument(changed);
    }

    public void revealDocument(Collection2 doc) {
        int index = shown.indexOf(doc);
        if (index >= 0) {
            int start = offsets.get(index);
            int end = index + 1 < offsets.size() ? offsets.get(index + 1) : renderedText.length();
            textView.getViewer().setSelectedRange(start, end - start);
            textView.getViewer().revealRange(start, end - start);
        }
    }

    /** The document that the caret is in, or null when nothing is shown. */
    public Collection2 getSelectedDocument() {
        int caret = textView.getViewer().getTextWidget().getCaretOffset();
        for (int i = offsets.size() - 1; i >= 0; i--) {
            if (offsets.get(i) <= caret) {
                return shown.get(i);
            }
        }
        return null;
    }

    public List getSelectedItems() {
        List selected = new ArrayList();
        Collection2 doc = getSelectedDocument();
        if (doc != null) {
            selected.add(doc);
        }
        return selected;
    }

    public List getItems() {
        return new ArrayList(shown);
    }

    public int getItemCount() {
        return shown.size();
    }

    public ResultsViewModel getViewModel() {
        return new ResultsViewModel(session);
    }

    /** Whether the editor still shows the text made from the current documents. */
    public boolean isConsistent() {
        return renderedText.equals(textView.getText());
    }

    /** Opens the text view's own menu at the given point of the text; its items follow the selection. */
    void showContextMenu(int x, int y, boolean hasSelection) {
        Menu menu = getMenu();
        menu.setLocation(textView.getViewer().getTextWidget().toDisplay(x, y));
        menu.setVisible(true);
    }

    private void rerender() {
        if (document != null) {
            setDocument(document, true);
        }
    }

    private void render() {
        JsonFormatter.Writer writer = new JsonFormatter().withFormat(exportFormat);
        shown.clear();
        offsets.clear();
        StringBuilder text = new StringBuilder();
        if (document != null) {
            for (Object item : document.getDocuments()) {
                if (item instanceof Collection2) {
                    offsets.add(text.length());
                    shown.add((Collection2) item);
                    text.append(writer.write(item, JsonWriteMode.NONE).text).append('\n');
                }
            }
        }
        renderedText = text.toString();
        textView.setText(renderedText);
    }
}
