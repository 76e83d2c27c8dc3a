package app.utils.gui;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The part of a documents view's status bar that shows how long the last query took, with its
 * start and end time in the tooltip.
 */
public class StatusPanel extends Composite {
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private Label durationLabel;
    private Duration duration;
    private LocalDateTime startTime;
    private LocalDateTime endTime;

    public StatusPanel(Composite parent, int style) {
        super(parent, style);
    }

    /** Creates the label; returns this panel for chaining. */
    public StatusPanel initialize() {
        setLayout(new FillLayout());
        setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        durationLabel = new Label(this, SWT.RIGHT);
        return this;
    }

    public void setDuration(Duration duration) {
        update(duration, true);
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
        refreshToolTip();
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
        refreshToolTip();
    }

    /**
     * Shows the duration; a result that did not come from the server (fromServer false) clears the
     * times of the previous query.
     */
    public void update(Duration duration, boolean fromServer) {
        if (isDisposed()) {
            return;
        }
        this.duration = duration;
        if (!fromServer) {
            startTime = null;
            endTime = null;
        }
        durationLabel.setText(duration == null ? "" : String.format("%.3f sec.", duration.toMillis() / 1000.0));
        refreshToolTip();
        getParent().layout(true, true);
    }

    private void refreshToolTip() {
        if (isDisposed() || durationLabel == null) {
            return;
        }
        StringBuilder tip = new StringBuilder();
        if (startTime != null) {
            tip.append("Started: ").append(TIME_FORMAT.format(startTime));
        }
        if (endTime != null) {
            tip.append(tip.length() > 0 ? "\n" : "").append("Finished: ").append(TIME_FORMAT.format(endTime));
        }
        if (duration != null) {
            tip.append(tip.length() > 0 ? "\n" : "").append("Duration: ").append(duration.toMillis()).append(" ms");
        }
        durationLabel.setToolTipText(tip.length() == 0 ? null : tip.toString());
    }
}
