package t3.common.dialog;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A message dialog whose action button stays disabled, counting the seconds down on its label,
 * until the countdown reaches zero; pressing it then runs the action.
 */
public class CountdownDialog extends BaseDialog {

	static final AtomicInteger remainingSeconds = new AtomicInteger();

	private final String message;
	private final String buttonText;
	private final int seconds;
	private final Runnable action;
	private final Timer timer = new Timer("Countdown", true);

	Button countdownButton;

	public CountdownDialog(Shell parent, String title, String message, String buttonText, int seconds, Runnable action) {
		super(parent, false);
		this.message = message;
		this.buttonText = buttonText;
		this.seconds = seconds;
		this.action = action;
		setDialogTitle(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).build());
		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(400, -1).build());
		label.setText(message);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		countdownButton = createButton(parent, IDialogConstants.OK_ID, buttonText, true);
		countdownButton.addSelectionListener(new RunnableSelectionListener(this, action));
		countdownButton.setEnabled(false);
		remainingSeconds.set(seconds);
		updateCountdown(seconds);
		timer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
	}

	/**
	 * Shows the seconds left on the button and counts one second off.
	 */
	void updateCountdown(int secondsLeft) {
		if (countdownButton == null || countdownButton.isDisposed())
			return;
		countdownButton.setText(secondsLeft > 0 ? buttonText + " (" + secondsLeft + ")" : buttonText);
		countdownButton.getParent().layout();
		if (secondsLeft > 0)
			remainingSeconds.decrementAndGet();
	}

	@Override
	public boolean close() {
		timer.cancel();
		return super.close();
	}
}
