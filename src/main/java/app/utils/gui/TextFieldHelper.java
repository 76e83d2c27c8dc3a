package app.utils.gui;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.keys.KeyBindings;

/**
 * Utility class with helper methods around SWTs Text fields
 *
 */
public class TextFieldHelper {

	/**
	 * On Windows, installs Shift+Del as a cut shortcut on the given Text field.
	 * 
	 * @param textField the Text field
	 */
	public static void installCutShortcut(Text textField) {
		// Elsewhere nothing is installed.
		if (false == Platform.isWindows()) {
			return;
		}

		KeyBindings builder = new KeyBindings();
		// Shift+Del cuts only while the field has at least one SWT.Verify listener; otherwise the
		// shortcut does nothing.
		builder.onKeys(SWT.SHIFT, SWT.DEL)
			.enabledWhen((Predicate<Void>) v -> {
				return hasCutListeners(textField);
			})
			.perform(textField::cut);
		textField.addKeyListener(KeyListenerFactory.create(builder));
	}

	/**
	 * @param textField the Text field
	 * @return <code>true</code> if this Text field has at least one verify listener, <code>false</code> otherwise
	 */
	private static boolean hasCutListeners(Text textField) {
		return textField.getListeners(SWT.Verify).length > 0;
	}

}
