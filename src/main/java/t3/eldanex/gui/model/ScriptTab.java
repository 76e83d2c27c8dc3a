/*
 * Adapts a script unit into a DisplayItem for the tab list, pairing it with a position index and
 * the SWT tab item that shows it. Every display string is read from the unit on each call, so
 * edits to the unit show without rebuilding the tab.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class ScriptTab implements DisplayItem {

	private int index;
	private ScriptUnit unit;
	
	private CTabItem tabItem;

	public ScriptTab(int index, ScriptUnit unit) {
		this.index = index;
		this.unit = unit;
	}

	public int getIndex() {
    	return index;
    }

	public CTabItem getTabItem() {
    	return tabItem;
    }

	public void setIndex(int index) {
    	this.index = index;
    }

	public ScriptUnit getScript() {
    	return unit;
    }

	public void setTabItem(CTabItem tabItem) {
    	this.tabItem = tabItem;
    }

    @Override
    public String getLabel() {
	    // Label and tooltip both show the unit's hierarchy path, for example "local > shop >
	    // orders".
	    return unit.getHierarchy().getFullPath();
    }

    @Override
    public StyledString getStyledText() {
	    return unit.getSource().getStyledDisplayPath();
    }

    @Override
    public String getText() {
        // Returns empty text when no target is set, the stored invalid path when the target is
        // marked invalid, and the target description otherwise.
        if (unit.getTarget() == null)
            return "";
        else if (! unit.getTarget().isValid())
            return unit.getTarget().getInvalidPath();
        return unit.getTarget().getDescription();
    }

    @Override
    public String getToolTipText() {
	    return unit.getHierarchy().getFullPath();
    }
}
