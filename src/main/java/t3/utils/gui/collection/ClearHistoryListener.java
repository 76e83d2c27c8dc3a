package t3.utils.gui.collection;

import t3.utils.gui.preferences.pages.history.CollectionHistoryPage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.eldanex.gui.collectionhistory.CollectionViewer;
import t3.db.pool.DatabaseRegistry;
import t3.db.pool.SqliteDatabase;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Button listener that clears the Collection History: closes all open history viewers and database connections,
 * deletes the files in the history directory, and refreshes the page.
 */
public class ClearHistoryListener extends SelectionAdapter {

	/**
	 * The page whose history display is refreshed after the clear.
	 */
	final CollectionHistoryPage collectionView;

	/**
	 * The clear button (its shell owns the dialogs).
	 */
	final Button button;

	/**
	 * Create the listener for the given page and button.
	 *
	 * @param collectionView page refreshed after the clear
	 * @param button         widget whose shell is used for dialogs
	 */
	public ClearHistoryListener(final CollectionHistoryPage collectionView, final Button button) {

		this.collectionView = collectionView;
		this.button = button;

	}

	/**
	 * Prompt, then close viewers and connections, delete history files, and refresh the page.
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {

		final String title = "Clear all Collection history items";
		final String message = "Are you sure you want to permanently clear all Collection history items?\n\n" +
				"This action cannot be undone.";
		final String clearText = "Clear";
		if (!Dialogs.confirm(button.getShell(), title, message, clearText)) {

			return;
		}

		// Nothing is cleared and no refresh happens when the history directory does not exist.
		if (!Files.exists(SqliteDatabase.historyDir)) {

			return;
		}

		try {

			// Restore dialogs are closed first, before connections, so none of them touches a
			// closed database.
			final List<CollectionViewer> openViewers = CollectionHistoryHelper.findOpenRestoreDialogs();
			for (final CollectionViewer viewer : openViewers) {

				viewer.getShell().dispose();

			}

			// Connections are closed before deletion so no open handle keeps the database files in
			// use.
			DatabaseRegistry.closeAll();

			// The walk stream is closed by try-with-resources, which releases the directory
			// handles it opens.
			try (Stream<Path> paths = Files.walk(SqliteDatabase.historyDir)) {

				// Paths are collected before deleting, so files are not removed while the walk is
				// still iterating.
				final List<Path> files = paths.toList();
				for (final Path path : files) {

					// Only regular files are deleted; the history directory and any subdirectories
					// stay in place.
					if (Files.isRegularFile(path)) {

						Files.deleteIfExists(path);

					}
				}
			}

			// Reloads from disk so the page shows what remains, including partial results if a
			// delete failed.
			collectionView.updateSizeText(collectionView.getHistorySizeText());

		} catch (final IOException e1) {

			Logger.error(e1);
			Dialogs.showError(button.getShell(), title, e1);

		}
	}
}
