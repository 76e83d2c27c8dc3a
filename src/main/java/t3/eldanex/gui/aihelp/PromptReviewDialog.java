/*
 * Shows a prompt in a scrollable read-only label, with buttons to copy it, close, or generate. The
 * Generate button runs onGenerate through PromptGenerateListener, and Copy puts the trimmed prompt
 * on the clipboard.
 */
package t3.eldanex.gui.aihelp;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.ClipboardUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class PromptReviewDialog extends BaseDialog {
    private static final int GENERATE_ID = 13;

    private static final int COPY_ID = 14;

    private final String promptText;
    private final String text;
    private Button generateButton = null;
    private Button closeButton;
    /**
     * Called with null by PromptGenerateListener just before the dialog closes.
     */
    final Consumer onGenerate;

    public PromptReviewDialog(Shell parent, String text, String promptText, Consumer onGenerate) {
        super(parent);
        this.text = text;
        this.promptText = promptText;
        this.onGenerate = onGenerate;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("Review prompt data");
        Composite dialogComposite = (Composite)super.createDialogArea(parent);
        dialogComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .hint(500, SWT.DEFAULT)
                .build());
        Label textLabel = new Label(dialogComposite, SWT.WRAP);
        textLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .hint(350, SWT.DEFAULT)
                .grab(true, false)
                .build());
        textLabel.setText(text);
        Group infoGroup = new Group(dialogComposite, SWT.NONE);
        infoGroup.setLayout(GridLayoutBuilder.fillDefaults().build());
        infoGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .hint(400, 200)
                .grab(true, true)
                .build());

        // The prompt sits in a vertical scroller so long prompts do not make the dialog grow.
        ScrolledComposite scrollableComposite = new ScrolledComposite(infoGroup, SWT.V_SCROLL);
        scrollableComposite.setLayout(GridLayoutBuilder.fillDefaults().build());
        scrollableComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .hint(400,
                        ((WidgetUtils.scale(getShell().getSize().y)*2))/3).grab(true, true)
                .build());

        Label textContent = new Label(scrollableComposite, SWT.WRAP);
        textContent.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .build());
        // The prompt is shown trimmed, matching the text that Copy puts on the clipboard.
        textContent.setText(promptText.trim());

        scrollableComposite.setContent(textContent);
        scrollableComposite.setExpandHorizontal(true);
        scrollableComposite.setExpandVertical(true);
        // The minimum size is measured at a width of 500, so wrapped text that is taller than the
        // viewport turns on the vertical scrollbar.
        scrollableComposite.setMinSize(textContent.computeSize(500, SWT.DEFAULT));

        return dialogComposite;
    }

    /** Buttons ahead of Close and Generate: copying the prompt data to the clipboard. */
    private void createLeadingButtons(Composite parent) {
        Button copyButton = createButton(parent, COPY_ID, "&Copy prompt", false);
        // Copying is done in this selection listener, independent of buttonPressed.
        copyButton.addListener(SWT.Selection, event -> ClipboardUtils.copyText(promptText.trim()));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createLeadingButtons(parent);
        // Close uses the OK id and is the default button, so pressing Enter closes the dialog
        // instead of generating.
        closeButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
        generateButton = createButton(parent, GENERATE_ID, "Generate query", false);
        generateButton.addSelectionListener(new PromptGenerateListener(this));
    }
}
