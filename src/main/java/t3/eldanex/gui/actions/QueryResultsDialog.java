package t3.eldanex.gui.actions;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

import app.sharing.BookmarkableItem;
import app.sharing.DataSourceNode;
import app.sharing.QueryNode;
import app.sharing.invite.ResourceAdapter;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.format.ValueFormatter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.WidgetUtils;

/**
 * The info pane beside the query manager's tree: the name, kind, dates, description and text of
 * the selected saved query, or what the selected root folder holds, with a button that opens the
 * sharing settings of a shared query.
 */
public class QueryResultsDialog extends Composite {

    private final Label titleLabel;
    private final Label detailsLabel;
    private final Text queryText;
    private final Button shareButton;

    /** The shared query whose sharing settings the button opens; null for local items. */
    ResourceAdapter sharedItem;

    private QueryNode queryNode;

    public QueryResultsDialog(SplitPane splitter) {
        super(splitter, SWT.NONE);
        setLayout(GridLayoutBuilder.create().margins(8, 8).build());

        titleLabel = new Label(this, SWT.WRAP);
        titleLabel.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, getDisplay()));
        titleLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        detailsLabel = new Label(this, SWT.WRAP);
        detailsLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        queryText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        queryText.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        shareButton = new Button(this, SWT.PUSH);
        shareButton.setText("Sharing settings...");
        shareButton.setLayoutData(GridDataBuilder.create().build());
        shareButton.addSelectionListener(new OpenItemListener(this));

        addControlListener(new ResizeListener(this));
        clear();
    }

    private void clear() {
        titleLabel.setText("");
        detailsLabel.setText("");
        queryText.setText("");
        updateShareButton();
    }

    public void setTitle(String title) {
        clear();
        titleLabel.setText(Strings.nullToEmpty(title));
        layout(true, true);
    }

    /** The query whose sharing settings the pane offers; local queries have none. */
    public void setQueryNode(QueryNode node) {
        this.queryNode = node;
        this.sharedItem = node == null || node.isLocal() ? null : node.getResource();
        updateShareButton();
    }

    /** Shows the name, dates and text of the query; a folder shows only its name and dates. */
    public void showFor(QueryNode node) {
        setQueryNode(node);
        titleLabel.setText(node.getName());
        StringBuilder details = new StringBuilder(node.isEditable() ? "Folder" : "Saved query");
        if (node.getDescriptor() != null) {
            details.append("\nLast modified: ").append(ValueFormatter.formatDate(node.getDescriptor().getLastModified()));
            if (!node.isLocal() && node.getDescriptor().getLastModifiedBy() != null) {
                details.append("\nModified by: ").append(node.getDescriptor().getLastModifiedBy());
            }
        }
        detailsLabel.setText(details.toString());
        queryText.setText("");
        if (!node.isEditable()) {
            ((CompletableFuture<OpenTarget>) node.fetchContent()).thenAccept(target -> WidgetUtils.asyncExecFor(this, () -> {
                if (node != queryNode) {
                    return;
                }
                String description = Strings.nullToEmpty(target.getDescription());
                if (!description.isBlank()) {
                    detailsLabel.setText(detailsLabel.getText() + "\n\n" + description);
                }
                queryText.setText(Strings.nullToEmpty(target.getQueryText()));
                layout(true, true);
            }));
        }
        layout(true, true);
    }

    /** Shows the root folder's name. */
    public void showBookmark(BookmarkableItem item) {
        setQueryNode(null);
        titleLabel.setText(item.getName());
    }

    /** Tells whether the root folder is the user's own or a shared folder. */
    public void showFor(BookmarkableItem item) {
        queryText.setText("");
        if (item instanceof DataSourceNode shared) {
            detailsLabel.setText(shared.isAdmin() ? "Shared folder (you manage it)" : "Shared folder");
        } else {
            detailsLabel.setText("Your local saved queries");
        }
        layout(true, true);
    }

    private void updateShareButton() {
        shareButton.setVisible(sharedItem != null);
        ((org.eclipse.swt.layout.GridData) shareButton.getLayoutData()).exclude = sharedItem == null;
    }

    /** Wraps the labels at the pane's new width. */
    public void handleResize() {
        int width = Math.max(0, getClientArea().width - 16);
        ((org.eclipse.swt.layout.GridData) titleLabel.getLayoutData()).widthHint = width;
        ((org.eclipse.swt.layout.GridData) detailsLabel.getLayoutData()).widthHint = width;
        layout(true, true);
    }
}
