package t3.utils.export.editor;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.ExportOptions;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Base of the export editor's source pages: a page edits the source of one export unit, writes
 * each edit into the unit and tells its owner through onChange.
 */
public abstract class BaseExportPage extends Composite {

	protected final ExportDescriptor descriptor;
	protected final Runnable onChange;
	/** Run after the page's editor cleared its options: the page shows the unit again. */
	protected final Runnable onReset = this::update;

	protected BaseExportPage(Composite parent, int flags, ExportDescriptor descriptor, Runnable onChange, Supplier defaultName) {
		super(parent, flags);
		this.descriptor = descriptor;
		this.onChange = onChange;
		setLayout(new GridLayout(1, false));
		initialize();
	}

	/** Creates the page's controls from the unit's source. */
	public abstract void initialize();

	/** Shows the unit's source again after it was changed elsewhere. */
	public abstract void update();

	/** The width that the page needs, before scaling. */
	public abstract int getPreferredWidth();

	/** Copies the page's query to the clipboard. */
	public abstract void copyQuery();

	/** Takes a query pasted from the clipboard for the given connection into the page. */
	public abstract void pasteQuery(UUID targetCollectionRef, String text);

	/** The export preferences that the page contributes. */
	public ExportOptions getPreferences() {
		return ExportOptions.DEFAULT;
	}

	/**
	 * Makes the given source the unit's source, once it can be read, and tells the owner.
	 */
	protected void confirmAndRun(ExportDataSource source) {
		if (!source.isValid()) {
			Dialogs.showError(getShell(), "Export", "The connection of " + source.getDisplayPath() + " no longer exists.");
			return;
		}
		if (descriptor.getSource() != source) {
			descriptor.setSource(source);
		}
		onChange.run();
	}

	/**
	 * Asks what to do when a pasted query names another collection than the unit's source; a query
	 * for the same collection, or for none, keeps it.
	 */
	protected ConflictChoice resolveConflict(UUID connectionId, String pastedCollection) {
		String current = descriptor.getSource().getCollectionName();
		if (pastedCollection == null || Objects.equals(pastedCollection, current)) {
			return ConflictChoice.KEEP;
		}
		int answer = Dialogs.ask(getShell(), "Paste query",
				"The pasted query is for the collection '" + pastedCollection + "', but this export reads '" + current + "'.\n\n"
						+ "Export '" + pastedCollection + "' instead?",
				MessageDialog.QUESTION, new String[] { "Switch to " + pastedCollection, "Keep " + current, "Cancel" }, 0);
		switch (answer) {
		case 0:
			return ConflictChoice.SWITCH;
		case 1:
			return ConflictChoice.KEEP;
		default:
			return ConflictChoice.CANCEL;
		}
	}
}
