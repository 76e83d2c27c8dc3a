package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.preferences.MessageLevel;

/**
 * The message bar above the profiler's tables: a styled message on the colour of its level, led by
 * a level label ("Warning:") unless the message has its own headline.
 */
class ProfilerMessageBar extends Composite {

    private final Label levelLabel;
    private final StyledText messageText;
    private MessageLevel level;

    ProfilerMessageBar(Composite parent, MessageLevel level) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 8;
        layout.marginHeight = 5;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        levelLabel = new Label(this, SWT.NONE);
        levelLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
        messageText = new StyledText(this, SWT.WRAP | SWT.READ_ONLY);
        messageText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        setLevel(level);
    }

    public void setLevel(MessageLevel level) {
        this.level = level;
        setBackground(level.getBackgroundColor());
        levelLabel.setBackground(level.getBackgroundColor());
        messageText.setBackground(level.getBackgroundColor());
        String name = level.name();
        levelLabel.setText(name.charAt(0) + name.substring(1).toLowerCase() + ":");
    }

    public MessageLevel getLevel() {
        return level;
    }

    /** Hides the level label, for messages that start with their own bold headline. */
    public void setHideLabels(boolean hideLabels) {
        levelLabel.setVisible(!hideLabels);
        ((GridData) levelLabel.getLayoutData()).exclude = hideLabels;
        layout(true, true);
    }

    public void setMessage(StyledString message) {
        messageText.setText(message.getString());
        messageText.setStyleRanges(message.getStyleRanges());
        layout(true, true);
    }

    public void showMessage() {
        setVisible(true);
        ((GridData) getLayoutData()).exclude = false;
        getParent().layout(true, true);
    }

    public void hideMessage() {
        setVisible(false);
        ((GridData) getLayoutData()).exclude = true;
        getParent().layout(true, true);
    }
}
