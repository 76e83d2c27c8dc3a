package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A text field, that can be directly edited via the GUI. If the text is left
 * empty a placeholder supplied via the constructor argument will be shown.
 * 
 * 
 */

public class PlaceholderTextField extends Composite {
	private final Color textColor;
	private final Color placeholderColor;
	private final List<TextChangeListener2> changeListeners = new ArrayList<>();
	private String placeholder;
	/**
	 * The value last reported; compared with the current value to decide whether listeners are
	 * notified.
	 */
	private Optional<String> lastValue = Optional.empty();

	/**
	 * The text field
	 */
	final Text textControl;

	/**
	 * Field value. Valid values are: {@link Optional#empty} means use the default
	 * value as text, {@link Optional#of} means the value is of the supplied string
	 */
	private Optional<String> value = Optional.empty();

	/**
	 * Creates a placeholder field
	 *
	 * @param parent      the parent
	 * @param placeholder the place holder
	 */
	public PlaceholderTextField(Composite parent, String placeholder) {
		this(parent, placeholder, SWT.BORDER);
	}

	/**
	 * Creates a placeholder field
	 *
	 * @param parent      the parent
	 * @param placeholder the place holder
	 * @param textStyle   the style of the actual text control (@see {@link Text})
	 */
	public PlaceholderTextField(Composite parent, String placeholder, int textStyle) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().build());
		// The placeholder is trimmed once here; a null placeholder throws NullPointerException.
		this.placeholder = Objects.requireNonNull(placeholder).trim();

		this.textControl = new Text(this, textStyle);

		this.textControl.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

		// use the theme colors if theming is active
		if (ThemeSettings.INSTANCE.isEnabled()) {
			textColor = Theme.getColor("text");
			placeholderColor = Theme.getColor("text-placeholder");
		} else {
			textColor = ColorFactory.getColor(0, 0, 0);
			placeholderColor = ColorFactory.getColor(127, 127, 127);
		}

		// The field starts in placeholder state, gray and showing the placeholder text.
		setValue(Optional.empty());

		// make sure we always have the correct styling regardless whether we gain/lose
		// focus
		textControl.addFocusListener(new PlaceholderFocusListener(this));

		// update the value if somebody changes the text and notify the listeners
		textControl.addModifyListener(e -> {
			// While in placeholder state the text shown is the placeholder, so only a present
			// value follows edits to the text control.
			if (getValue().isPresent()) {
				value = Optional.of(textControl.getText());
			}
			// Listeners fire only when the value differs from lastValue. In placeholder state
			// lastValue becomes Optional.of(""), so the next change from placeholder state fires
			// again.
			if (!getValue().equals(lastValue)) {
				if (!getValue().isPresent()) {
					lastValue = Optional.of("");
				}
				changeListeners.forEach(TextChangeListener2::textChanged);
			}
		});

		// handle focus events of the composite itself
		super.addFocusListener(new ContainerFocusListener(this));
		// escape keys are passed on to onEscape()
		textControl.addTraverseListener(e -> {
			// Only ESC traversals reach onEscape; other traverse keys are left alone.
			if (e.character == SWT.ESC) {
				onEscape(e);
			}
		});
	}

	/**
	 * This method is called if the user presses escape while the field is in focus.
	 * Can be overwritten in subclasses if they need this functionality, for example
	 * to do reset the value form editing.
	 *
	 * @param e the escape event
	 */
	public void onEscape(TraverseEvent e) {
		// can be overwritten in subclasses
	}

	/**
	 * Set value
	 *
	 * @param newValue the new value
	 */
	final void setValue(Optional<String> newValue) {
		// Setting the text below fires the modify listener, which reads this value, so the value
		// has to be assigned first.
		this.value = newValue;

		if (!value.isPresent()) {
			textControl.setForeground(placeholderColor);
			// placeholder is already trimmed if needed
			textControl.setText(placeholder);
		} else {
			textControl.setForeground(textColor);
			textControl.setText(value.get());
		}
	}

	/**
	 * Clears the text field
	 */
	public void clear() {
		this.setValue(Optional.empty());
	}

	/**
	 * Returns the actual text control
	 * 
	 * @return the text control
	 */
	public Text getTextControl() {
		return textControl;
	}

	/**
	 * Returns the place holder text.
	 *
	 * @return the place holder
	 */
	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		// Unlike the constructor, this doesn't trim, and the text on screen only changes at the
		// next setValue in placeholder state.
		this.placeholder = placeholder;
	}

	/**
	 * Returns the value of the field. {@link Optional#empty} means use the default
	 * value as text, {@link Optional#of(Object)} means the value is of the supplied
	 * string
	 *
	 * @return the value
	 */
	public Optional<String> getValue() {
		// A null value is normalized so callers always get an Optional.
		if (value == null) {
			value = Optional.empty();
		}
		return value;
	}

	/*
	 ********** Delegates
	 */

	public void setText(final String newText) {
		// An empty string is kept as a present value and doesn't show the placeholder.
		this.setValue(Optional.of(newText));
	}

	@Override
	public String getToolTipText() {
		return this.textControl.getToolTipText();
	}

	public void setToolTipText(String newText) {
		this.textControl.setToolTipText(newText);
	}

	public void addChangeListener(TextChangeListener2 listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(TextChangeListener2 listener) {
		changeListeners.remove(listener);
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		// delegate to the text control
		this.textControl.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		// delegate to the text control
		this.textControl.removeKeyListener(listener);
	}

	public void addVerifyListener(final VerifyListener listener) {
		this.textControl.addVerifyListener(listener);
	}

	@Override
	public boolean isFocusControl() {
		return this.textControl.isFocusControl();
	}

	@Override
	public boolean setFocus() {
		return this.textControl.setFocus();
	}

	@Override
	public boolean forceFocus() {
		return this.textControl.forceFocus();
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		this.textControl.addFocusListener(listener);
	}

	@Override
	public void addTraverseListener(TraverseListener listener) {
		this.textControl.addTraverseListener(listener);
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
		this.textControl.removeFocusListener(listener);
	}

	public void removeTraverseListener(TraverseListener listener) {
		this.textControl.removeTraverseListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.textControl.setEnabled(enabled);
	}

	public void addDropHandler(final java.util.function.Consumer<String> handler) {
		// Only text is accepted; dropped strings go to the handler through DropTargetBase.
		DropTarget target = new DropTarget(this.textControl, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new app.utils.DropTargetBase(textControl, handler));
	}

	@Override
	public void setBackground(Color background) {
		super.setBackground(background);
		textControl.setBackground(background);
	}
}
