package t3.utils.widgets;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Shows when results were produced, as date and/or time, with a link that runs the action again.
 */
public class TimeWidget extends Composite
{
    private final Label timeLabel;
    private final DateTimeFormatter format;

    public TimeWidget(Composite parent, int style, boolean showDate, boolean showTime, Runnable action)
    {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        String pattern = ((showDate ? "yyyy-MM-dd " : "") + (showTime ? "HH:mm:ss" : "")).trim();
        format = DateTimeFormatter.ofPattern(pattern.isEmpty() ? "yyyy-MM-dd HH:mm:ss" : pattern);

        timeLabel = new Label(this, SWT.NONE);
        timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        timeLabel.setText("Not run yet");

        Link runLink = new Link(this, SWT.NONE);
        runLink.setText("<a>Run again</a>");
        runLink.addListener(SWT.Selection, e -> action.run());
    }

    public void setTime(LocalDateTime time)
    {
        timeLabel.setText(time == null ? "Not run yet" : "Results of " + format.format(time));
        layout(true);
    }
}
