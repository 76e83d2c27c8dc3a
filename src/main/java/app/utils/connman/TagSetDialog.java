package app.utils.connman;

import com.mongodb.Tag;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;

/**
 * Edits the tags of one read preference tag set, one name:value pair a line.
 */
class TagSetDialog extends BaseDialog {

    private final List<Tag> tags;
    private Text tagsText;

    TagSetDialog(Shell parent, List<? extends Tag> tags) {
        super(parent, true);
        this.tags = new ArrayList<>(tags);
    }

    /**
     * The tags as entered once the dialog was closed with OK, otherwise the ones it was opened with.
     */
    List<Tag> getTags() {
        return tags;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        new Label(container, SWT.NONE).setText("Tags, one name:value pair per line (for example dc:east):");
        tagsText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 300;
        data.heightHint = 120;
        tagsText.setLayoutData(data);

        final StringBuilder text = new StringBuilder();
        for (final Tag tag : tags) {
            text.append(tag.getName()).append(':').append(tag.getValue()).append('\n');
        }
        tagsText.setText(text.toString());
        return container;
    }

    @Override
    protected void okPressed() {
        final List<Tag> entered = new ArrayList<>();
        for (final String line : tagsText.getText().split("\\R")) {
            if (line.isBlank()) {
                continue;
            }
            final int colon = line.indexOf(':');
            if (colon <= 0 || colon == line.length() - 1) {
                MessageDialog.openInformation(getShell(), "Preference Tags",
                        String.format("'%s' is not a name:value pair.", line.strip()));
                return;
            }
            entered.add(new Tag(line.substring(0, colon).strip(), line.substring(colon + 1).strip()));
        }
        tags.clear();
        tags.addAll(entered);
        super.okPressed();
    }
}
