/*
 * Mouse listener that closes an output panel's tab when the press lands in a small zone near the
 * right edge of its tab header.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.editor.OutputPanelBase;

class TabCloseClickListener extends MouseAdapter
{
	final OutputTabFolder tabFolder;

	TabCloseClickListener(OutputTabFolder tabFolder)
	{
		this.tabFolder = tabFolder;
	}
	
	public void mouseDown(MouseEvent event)
	{
		CTabItem tabItem = tabFolder.getItem(new Point(event.x, event.y));

		if (tabItem == null)
		{
			return;
		}

		Control control = tabItem.getControl();
		
		// Tabs whose control is not an OutputPanelBase are ignored.
		if (control instanceof OutputPanelBase)
		{
			OutputPanelBase op = (OutputPanelBase)control;
			Rectangle bounds = tabItem.getBounds();
			
			// The zone is scaleX(15) wide, ends 15 + scaleX(6) px before the tab's right edge, and
			// keeps scaleY(6) clear at the top and bottom. With scaled values of 15 and 6, a tab
			// at x 100 and width 120 closes on presses with x between 184 and 199.
			if (event.x > bounds.x + bounds.width - 15 - WidgetUtils.scaleX(15) - WidgetUtils.scaleX(6) && 
					event.x < bounds.x + bounds.width - 15 - WidgetUtils.scaleX(6) && 
					event.y > WidgetUtils.scaleY(6) && 
					event.y < bounds.height - WidgetUtils.scaleY(6))
			{
				op.close();
			}
		}
	}
}
