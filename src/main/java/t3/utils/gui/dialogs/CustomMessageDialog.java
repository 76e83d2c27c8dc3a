/*
 * Extends the JFace MessageDialog in three ways. It shows the question icon for the question,
 * confirm and question-with-cancel types. It centres itself on its parent. It lays out buttons in
 * label order on Windows and in reverse order elsewhere. When a content factory is given, the
 * factory's control replaces the plain message text beside the icon.
 */
package t3.utils.gui.dialogs;

import static t3.utils.widgets.WidgetUtils.centerOn;

import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;

public class CustomMessageDialog extends MessageDialog {

    /**
     * Receives the message-area Composite and must return the Control it builds; when null the
     * standard message label is used.
     */
    private final Function contentFactory;
    /**
     * Stored again so getImage can map several dialog kinds to the question icon.
     */
    private final int imageType;

    public CustomMessageDialog(Shell parentShell, String dialogTitle,
                               Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
                               int defaultIndex) {
        this(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex, null);
    }

    public CustomMessageDialog(Shell parentShell, String dialogTitle,
                               Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
                               int defaultIndex, Function contentFactory) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.contentFactory = contentFactory;
        this.imageType = dialogImageType;
    }

    @Override
    public Image getImage() {
        switch (imageType) {
            case QUESTION:
            case CONFIRM:
            case QUESTION_WITH_CANCEL:
                return getQuestionImage();
            default:
                return super.getImage();
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Runs after the superclass has configured the shell, so centring uses the shell as JFace
        // set it up.
        centerOn(getParentShell(), newShell);

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        String[] labels = getButtonLabels();
        int defaultIdx = getDefaultButtonIndex();

        boolean windows = Platform.isWindows();

        Button buttons[] = new Button[labels.length];
        // Creates every non-default button, ascending on Windows and descending elsewhere; the
        // default one is skipped so it can be created last with the default flag.
        for (int i = windows ? 0 : labels.length - 1; windows ? i < labels.length : i >= 0; ) {
            if (i != defaultIdx) {
                buttons[i] = createButton(parent, i, labels[i], false);
            }
            if (windows) {
                i++;
            } else {
                i--;
            }
        }

        // With no default (a negative index) the first loop has already created every button.
        // Otherwise the default is appended here, and the buttons that should follow it are moved
        // to the end one by one. Example on Windows with labels Yes, No, Cancel and default 0:
        // creation gives No, Cancel, Yes, and moving No and then Cancel yields Yes, No, Cancel. On
        // other platforms with default 1: Cancel, Yes, then No, and moving Yes gives Cancel, No,
        // Yes.
        if (defaultIdx >= 0) {
            createButton(parent, defaultIdx, labels[defaultIdx], true);
            if (defaultIdx >= 0) {
                for (int i = windows ? defaultIdx + 1 : defaultIdx - 1; windows ? i < labels.length : i >= 0; ) {
                    buttons[i].moveBelow(null);
                    if (windows) {
                        i++;
                    } else {
                        i--;
                    }
                }
            }
        }
    }

    @Override
    protected Control createMessageArea(Composite composite) {
        if (contentFactory == null) {
            return super.createMessageArea(composite);
        }

        // imageLabel is MessageDialog's own protected field, filled here just as the standard path
        // would fill it.
        Image image = getImage();
        if (image != null) {
            imageLabel = new Label(composite, SWT.NULL);
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
        }

        Composite messageArea = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(messageArea);
        GridData data = GridDataFactory.fillDefaults().create();

        if (image == null) {
            // Spans both columns
            data.horizontalSpan++;
        }
        messageArea.setLayoutData(data);

        // The factory result is cast to Control, so a factory returning anything else fails here
        // with a ClassCastException.
        Control content = (Control) contentFactory.apply(messageArea);
        // A width hint of 300 dialog units gives wrapping content a fixed width rather than the
        // width of one long line.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(content);

        // Returns the parent composite, not the content, matching what the caller of
        // createMessageArea lays out.
        return composite;
    }
}
