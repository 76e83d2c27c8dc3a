package app.compare.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * A compare view that opens its dialogs, such as the legend, over its own shell.
 */
public interface AuthSettings {

	Shell getShell();
}
