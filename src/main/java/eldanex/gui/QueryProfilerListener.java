/*
 * Opens the query profiler from either the connection tree menu or the global toolbar, chosen by
 * whether a view was given.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class QueryProfilerListener extends SelectionAdapter {

	final ConnectionTreeView view;
	final Runnable logClick;

	/**
	 * Toolbar form: with a null view, clicks take the toolbar path below.
	 */
	QueryProfilerListener() {
		this(null, null);
	}

	/** Opens the profiler from the connection tree's menu; logClick records where it was opened from. */
	QueryProfilerListener(ConnectionTreeView view, Runnable logClick) {
		this.view = view;
		this.logClick = logClick;
	}
	    
	@Override
    public void widgetSelected(final SelectionEvent e) {
		if (view != null) {
			// logClick must be non-null whenever a view is set, because it runs without a check.
			logClick.run();
			view.appWindow.openQueryProfiler();
			return;
		}
		
        GlobalToolbar.hideTooltip();
        
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.QUERY_PROFILER.getId());
        
        GlobalToolbar.appWindow.openQueryProfiler();
        
    }
	
}
