/*
 * Loads a saved aggregation bookmark into the editor panel when selected, then records a telemetry
 * event naming the aggregation editor and the load button as the trigger.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.telemetry.Telemetry;
import t3.utils.tracking.analytics.events.BookmarkTrigger;
import t3.utils.history.gui.SavedQueriesTab;

class LoadQueryListener extends SelectionAdapter {
	final AggregationHistoryItem bookmark;
	final BookmarkMenu editor;

	LoadQueryListener(BookmarkMenu _editor, AggregationHistoryItem b) {
		editor = _editor;
		bookmark = b;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// When the edition check fails, nothing is restored and no telemetry is sent.
		if (!AppInfo.checkFeature(editor.panel.getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		editor.panel.restoreFromHistory(bookmark, true);

		Telemetry.INSTANCE.logBookmarkApplied(SavedQueriesTab.AGGREGATION_EDITOR,
				BookmarkTrigger.LOAD_QUERY_BUTTON);
	}
}
