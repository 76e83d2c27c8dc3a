package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.OptionValue;
import app.utils.uuid.AppContext;
import app.utils.uuid.Preferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Check box with a description toolbar whose selection can be bound to a preferences key.
 */
public class OptionButton {
	protected Preferences settings = AppContext.getInstance().getPreferences("OptionButton");

	/**
	 * Listeners added before the button exists wait here and are attached, in order, during
	 * creation.
	 */
	protected final List pendingListeners = new ArrayList<>();
	
	protected Button button = null;
	
	protected boolean selected;
	
	public final String settingKey;
	public final String text;
	public final String description;
	
	private ToolBar toolBar;

	/**
	 * Creates a new option button.
	 * 
	 * @param optionKey the settings key of this option
	 * @param text the button text
	 * @param description the description shown next to the button
	 * @param def the initial selection
	 */
	public OptionButton(String optionKey, String text, String description, boolean def) {
		this.settingKey = optionKey;
		this.text = text;
		this.description = description;
		this.selected = def;
	}

	/**
	 * Creates and initializes the button control with the given parent composite
	 * and binds it to the settings.
	 * 
	 * @param parent the parent composite
	 * @return the created button
	 */
	public Button createButton(Composite parent) {
		return createButtonAndBind(parent, true);
	}

	/**
	 * Creates and initializes the button control with the given parent composite.
	 * 
	 * @param parent the parent composite
	 * @param bindToSettings <code>true</code> to connect the button to the settings, <code>false</code> otherwise.
	 * @return the created button
	 */
	public Button createButtonAndBind(Composite parent, boolean bindToSettings) {
		// Only one button per instance; a second create call throws.
		if (null != this.button) {
			throw new SWTException(this.getClass() + " button has already been created");
		}
		
		Composite c = new Composite(parent, SWT.NO_RADIO_GROUP);
		c.setLayout(GridLayoutBuilder.swtDefaults()
				.numColumns(3)
			.build());
		c.setLayoutData(GridDataBuilder.fillDefaults()
			.grab(true, false)
			.build());
		
		this.button = new Button(c, SWT.CHECK);
		this.button.setText(this.text);
		this.button.setEnabled(true);
		
		this.button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.selected = this.button.getSelection()));
		
		// Set before binding, so a bound setting takes precedence over the constructor default.
		this.button.setSelection(selected);
		
		// Add the listeners that were added before the button was created
		pendingListeners.forEach((Consumer<SelectionListener>) this.button::addSelectionListener);
		
		this.layoutExtras(c);
		
		toolBar = WidgetUtils.createDescriptionToolBar(c, this.description);
		
		// The binding may change selection or enablement; a disabled button then counts as
		// unselected.
		if (bindToSettings) {
			getSettings().bind(this.button, this.settingKey);
		}
		
		// The binding may have changed the selection
		this.selected = this.button.getSelection() && this.button.isEnabled();
		
		return button;
	}

	/**
	 * Requires the button to exist. While disabled the request is ignored and selected mirrors the
	 * button's current state.
	 */
	public void setSelected(boolean selected) {
		// We only set selection when enabled
		if (button.isEnabled()) {
			this.button.setSelection(selected);
		}
		this.selected = button.getSelection();
	}
	
	protected void layoutExtras(Composite parent) {
		
	}

	public void setEnabled(boolean enabled) {
		// The button is enabled only if both asked and available; disabling also clears the check,
		// and re-enabling does not restore it.
		this.button.setEnabled(enabled && this.isAvailable());
		this.selected = this.button.isEnabled() && this.button.getSelection();
		this.button.setSelection(this.selected);
		// The description toolbar follows the requested flag, ignoring availability.
		this.toolBar.setEnabled(enabled);
	}

	public boolean isButtonEnabled() {
		return this.button.getEnabled();
	}
	
	/**
	 * @return <code>true</code> if this option is available in this context, <code>false</code> to disable it
	 */
	public boolean isAvailable() {
		return true;
	}

	public OptionValue getOptionKey() {
		return new OptionValue(this.settingKey);
	}
	
	/**
	 * @return if the button is selected and is also available
	 */
	public boolean isChecked() {
		return selected && isAvailable();
	}

	public Button getButton() {
		return this.button;
	}
	
	public void addSelectionListener(SelectionListener l) {
		if (null != this.button) {
			this.button.addSelectionListener(l);
		} else {
			this.pendingListeners.add(l);
		}		
	}
	
	protected Preferences getSettings() {
		return settings;
	}
	
	/**
	 * Overwrite the settings to use
	 * @param settings the settings to use
	 */
	public void setSettings(Preferences settings) {
		this.settings = settings;
	}

	public String getSettingKey() {
		return settingKey;
	}
}
