/*
 * Shows query history for whichever kind of tab is active, trying in turn a collection tab, an
 * editor tab, an SQL tab and an aggregation view, each found through the builder's app window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.editor.EditorTab;
import t3.eldanex.gui.sqltab.SqlTab;

/**
 * Invokes {@link CollectionTab2#showHistory()}.
 *
 */
class DocumentActionDispatchListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	DocumentActionDispatchListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		CollectionTab2 tab1 = builder.appWindow.lookupCollectionTab2(
				builder.host);

        if (tab1 != null) {
        	tab1.showHistory();
        }else{

			// Reached only when no collection tab is found; an editor tab hands the history
			// request to its query editor.
			EditorTab editor = builder.appWindow.lookupEditorTab(builder.host);
			if (editor != null) {
				editor.getQueryEditor().showHistory();
			}else {

				//1) Look for an SQL Tab first
				SqlTab sqlTab = builder.appWindow.lookupSqlTab(builder.host);
				if (sqlTab != null) {
					sqlTab.showHistory();
				} else {

					//2) If null then look for Aggregations
					AggregationComposite aggregationTab = builder.appWindow.lookupAggregation(builder.host);
					// When none of the four lookups finds a tab, the selection has no effect.
					if (aggregationTab != null) {
						aggregationTab.openHistory();
					}
				}
			}
		}
	}
}
