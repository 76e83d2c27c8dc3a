/*
 * Shows either a read-only preview of a saved query or a hint asking the user to pick one, as two
 * pages of a StackLayout in one container. setQuery chooses the page: a non-editable item is
 * loaded into the script editor, and anything else brings back the hint. The hint text names the
 * query type derived from the source given at construction.
 */
package t3.eldanex.gui.actions;

import static java.util.Objects.nonNull;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.bookmark.OpenTarget;
import app.utils.QueryType;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.editor.EditorLanguage;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class QueryPreviewPanel {
    private final Composite container;
    private final StackLayout pageStack;

    /**
     * Derived once from source and inserted into every hint message.
     */
    private final QueryType queryTypeLabel;

    private Composite hintPanel;
    private Label hintLabel;

    private t3.utils.editor.source.ScriptEditor editor;
    private Object source;

    public QueryPreviewPanel(final Composite parent, final int flags) {
        this(parent, null, flags);
    }

    public QueryPreviewPanel(final Composite parent) {
        this(parent, null);
    }

    public QueryPreviewPanel(final Composite parent, Object source) {
        this(parent, source, 0);
    }

    /**
     * All constructors end here, with flags defaulting to 0 and source to null. The editor is
     * created before the hint panel, whose setup puts the hint on top.
     */
    public QueryPreviewPanel(final Composite parent, Object source, final int flags) {
        this.source = source;
        this.container = new Composite(parent, flags);
        this.container.setLayout(GridLayoutBuilder.create().build());
        this.container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        this.pageStack = new StackLayout();
        this.container.setLayout(pageStack);

        queryTypeLabel = SavedQueriesTab.getQueryType(source);

        initEditor(this.container);
        initHintPanel(this.container);
    }

    private void initEditor(final Composite parent) {
        this.editor = createEditor(parent);

        this.editor.setLayoutData(GridDataBuilder.create().hint(100, 100).grab(true, true).build());
    }

    public void setFormat(EditorLanguage format) {
        if (this.editor != null && editor.getLanguage() != format) {
            editor.setLanguage(format);
        }
    }

    private t3.utils.editor.source.ScriptEditor createEditor(final Composite container) {
        // New editors start in JAVA_JSON, so setFormat is how callers change the language.
        return new t3.utils.editor.source.ScriptEditor(container, SWT.NONE, EditorLanguage.JAVA_JSON, 5);
    }

    private void initHintPanel(final Composite container) {
        this.hintPanel = new Composite(container, SWT.NONE);
        this.hintPanel.setLayout(GridLayoutBuilder.create().build());

        // When source is non-null and not a BookmarkTab, the top filler does not grab vertical
        // space, so the hint sits near the top. Otherwise both fillers grab, and the hint is
        // roughly centred.
        boolean isBookmark = nonNull(source) && !(source instanceof BookmarkTab);

        final Label grabContainer = new Label(hintPanel, SWT.NONE);
        grabContainer.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, !isBookmark).build());

        Label icon = new Label(hintPanel, SWT.NONE);
        icon.setImage(IconFactory.getImage(IconName.Info));
        icon.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        hintLabel = new Label(hintPanel, SWT.WRAP);
        hintLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        hintLabel.setAlignment(SWT.CENTER);

        final Label spacer = new Label(hintPanel, SWT.NONE);
        spacer.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true).build());

        showHint();
    }

    public void showHint() {
        // Returns quietly if called before the hint panel exists.
        if (hintLabel == null)
            return;

        String text = String.format("To see a preview, please select a %s from the list above.", queryTypeLabel);
        hintLabel.setText(text);

        showPage(true);
    }

    private void showPage(boolean showHint) {
        if (showHint) {
            pageStack.topControl = hintPanel;
        } else {
            pageStack.topControl = editor;
        }

        // topControl is set even on a disposed container, but layout is only requested while it is
        // alive.
        if (WidgetUtils.isDisposed(container))
            return;

        container.layout(true);
    }

    private void showQuery(OpenTarget item) {
        if(editor == null || item == null) return;

        String text;
        // Collection targets preview their display text and other items their toString, with null
        // turned into an empty string.
        if (item instanceof CollectionTarget collectionTarget) {
            text = Strings.nullToEmpty(collectionTarget.getDisplayText());
        } else {
            text = Strings.nullToEmpty(item.toString());
        }

        // Runs only while the editor is alive. The preview is made read-only and the editor page
        // is brought to the front.
        WidgetUtils.runIfAlive(this.editor, () -> {
            this.editor.setText(text);
            this.editor.setEditableWithColors(false);

            showPage(false);
        });
    }

    public void setQuery(OpenTarget item) {
        // Editable items, like null, fall back to the hint instead of a preview.
        if (nonNull(item) && !item.isEditable()) {
            showQuery(item);
        } else {
            showHint();
        }
    }
}
