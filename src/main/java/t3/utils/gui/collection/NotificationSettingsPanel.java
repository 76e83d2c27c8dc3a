/*
 * Builds a preference panel with a chooser for how long toast notifications stay up and a button
 * that brings back hidden messages. The chosen duration lives in a field that is loaded from
 * AppSettings at construction, updated by the combo's change listener, and written back to
 * AppSettings only when saveSettings runs. refreshFromSettings reloads the field and resyncs the
 * combo. createContents must run before refreshFromSettings, because the combo is only created
 * there.
 */
package t3.utils.gui.collection;

import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.AuthModeCombo;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Panel for notification settings.
 *
 * <p>Allows users to configure:</p>
 * <ul>
 *   <li>Notification duration (3, 5, or 10 seconds)</li>
 *   <li>Reintroduce hidden notifications (restore "Don't show again" messages)</li>
 * </ul>
 */
public class NotificationSettingsPanel extends PreferencePageBase {
	Composite contentComposite;

	/**
	 * Pending duration in milliseconds; it can differ from the stored setting until saveSettings
	 * writes it.
	 */
	private long notificationDuration;
	/**
	 * Stays null until createDurationSection runs.
	 */
	private AuthModeCombo durationCombo;

	/**
	 * Creates a new notification settings panel.
	 *
	 * @param parent the parent composite
	 */
	public NotificationSettingsPanel(Composite parent) {
		super(parent);
		// Loaded before createContents so that it can be passed to the combo as the value selected
		// at first.
		this.notificationDuration = AppSettings.getInstance().getToastNotificationDuration();
	}

	@Override
	protected void createContents(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.noMargins()
				.margins(25, 0)
				.spacing(-1, 10)
				.build());
		contentComposite.setLayoutData(GridDataBuilder.fill()
				.grab(true, false)
				.build());

		// Notification duration setting
		createDurationSection(contentComposite);

		WidgetUtils.addSeparator(contentComposite);

		// "Don't show this message again" reset
		createReintroduceSection(contentComposite);
	}

	private void createDurationSection(Composite parent) {
		var sectionContainer = new Composite(parent, SWT.NONE);
		sectionContainer.setLayout(GridLayoutBuilder.noMargins()
				.spacing(5, 10)
				.margins(5, 5)
				.extendedMargins(0, 0, 0, 10)
				.numColumns(2)
				.build());
		sectionContainer.setLayoutData(GridDataBuilder.fill()
				.grab(true, false)
				.build());
		// The label is created inside a supplier handed to add, which returns its text paired with
		// the widget.
		add(() -> {
			var lbl = "Notifications duration:";
			var widget = new Label(sectionContainer, SWT.NONE);
			widget.setText(lbl);
			return new Pair<>(lbl, widget);
		});

		// Offers 3000, 5000 and 10000 ms and preselects the loaded value; formatSeconds renders
		// each choice, so 5000 is shown as "5 secs".
		durationCombo = new AuthModeCombo(
				sectionContainer,
				Arrays.asList(3000L, 5000L, 10000L),
				notificationDuration,
				this::formatSeconds
		);

		// A pick only updates the field; nothing is persisted until saveSettings runs.
		durationCombo.addChangeListener((Long v) -> notificationDuration = v);
	}

	private void createReintroduceSection(Composite parent) {
		var sectionContainer = new Composite(parent, SWT.NONE);
		sectionContainer.setLayout(GridLayoutBuilder.noMargins()
				.spacing(-1, 5)
				.extendedMargins(0, 0, 5, 0)
				.build());
		sectionContainer.setLayoutData(GridDataBuilder.fill()
				.grab(true, false)
				.build());

		// Heading
		var headingContainer = new Composite(sectionContainer, SWT.NONE);
		headingContainer.setLayout(GridLayoutBuilder.noMargins()
				.margins(5, 5)
				.build());
		headingContainer.setLayoutData(GridDataBuilder.fill()
				.grab(true, false)
				.build());
		// The heading is registered through add in the same way as the other labels, pairing its
		// text with the widget.
		add(() -> {
			var heading = new Label(headingContainer, SWT.NONE);
			heading.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			var headingText = "Reintroduce hidden notifications";
			heading.setText(headingText);
			return new Pair<>(headingText, heading);
		});

		// Description
		var descContainer = new Composite(sectionContainer, SWT.NONE);
		descContainer.setLayout(GridLayoutBuilder.noMargins()
				.margins(5, 5)
				.spacing(-1, 10)
				.build());
		descContainer.setLayoutData(GridDataBuilder.fill()
				.grab(true, false)
				.build());
		add(() -> {
			var desc = "Reintroduce the dialogs and warnings that you labeled as “Don't show this message again”.";
			var descLabel = new Label(descContainer, SWT.NONE);
			descLabel.setText(desc);
			return new Pair<>(desc, descLabel);
		});

		// Button
		var resetButton = new Button(descContainer, SWT.PUSH);
		resetButton.setText("Reintroduce dialogs and warnings");
		// The reset button is wired to ResetDialogsListener with this panel as its owner.
		resetButton.addSelectionListener(new ResetDialogsListener(this));
	}

	private String formatSeconds(long millis) {
		// Integer division drops any remainder, so 2500 ms would show as "2 secs".
		long seconds = millis / 1000;
		return seconds + " secs";
	}

	@Override
	protected ValidationResult saveSettings() {
		// Persists whichever duration was last picked in the combo, or the loaded value if none
		// was picked.
		AppSettings.getInstance().setToastNotificationDuration(notificationDuration);
		return null;
	}

	@Override
	protected void refreshFromSettings() {
		// Drops any unsaved pick by reloading the stored value.
		this.notificationDuration = AppSettings.getInstance().getToastNotificationDuration();

		// durationCombo must already exist here; calling this before createContents throws a
		// NullPointerException.
		durationCombo.select(notificationDuration);
	}

	@Override
	public void resetToDefaults() {
		// Applies no built-in default: it only reloads the currently stored setting, which
		// discards any unsaved change.
		refreshFromSettings();
	}
}
