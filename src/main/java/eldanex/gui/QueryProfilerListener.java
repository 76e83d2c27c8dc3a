package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

/**
 * Order matters: the tooltip is hidden and the click logged before the profiler opens.
 */
class QueryProfilerListener extends SelectionAdapter {
	    
	@Override
    public void widgetSelected(final SelectionEvent e) {
		
        GlobalToolbar.hideTooltip();
        
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.QUERY_PROFILER.getId());
        
        GlobalToolbar.appWindow.openQueryProfiler();
        
    }
	
}
