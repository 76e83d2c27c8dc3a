package t3.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Shows that an operation is running: a busy bar, optionally the time elapsed since it started and a Cancel button
 * that runs the given action.
 */
public class ProgressPanel extends Composite
{
    private final Label elapsedLabel;
    private LocalDateTime startTime = LocalDateTime.now();

    public ProgressPanel(Composite parent, int style, boolean cancellable, boolean showElapsed, Runnable onCancel)
    {
        super(parent, style);
        setLayout(new GridLayout(cancellable ? 3 : 2, false));
        new Label(this, SWT.NONE).setText("Running...");
        ProgressBar bar = new ProgressBar(this, SWT.INDETERMINATE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (cancellable) {
            Button cancel = new Button(this, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.addListener(SWT.Selection, e -> {
                cancel.setEnabled(false);
                onCancel.run();
            });
        }
        if (showElapsed) {
            elapsedLabel = new Label(this, SWT.NONE);
            elapsedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
            tick();
        }
        else {
            elapsedLabel = null;
        }
    }

    public void setStartTime(LocalDateTime startTime)
    {
        // The running timer reads the new start time on its next tick.
        this.startTime = startTime;
    }

    private void tick()
    {
        if (elapsedLabel.isDisposed()) {
            return;
        }
        long seconds = Duration.between(startTime, LocalDateTime.now()).getSeconds();
        elapsedLabel.setText(String.format("Elapsed: %d:%02d", seconds / 60, seconds % 60));
        getDisplay().timerExec(1000, this::tick);
    }
}
