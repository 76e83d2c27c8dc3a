package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

/**
 * A DisplayItem backed by a ScriptUnit, with its position and the CTabItem it is shown in.
 */
public class ScriptTab implements DisplayItem {

	private int RM;
	private ScriptUnit Oy;
	
	/**
	 * Not set by the constructor; stays null until setTabItem is called.
	 */
	private CTabItem RN;

	public ScriptTab(int index, ScriptUnit unit) {
		this.RM = index;
		this.Oy = unit;
	}

	public int getIndex() {
    	return RM;
    }

	public CTabItem getTabItem() {
    	return RN;
    }

	public void setIndex(int index) {
    	this.RM = index;
    }

	public ScriptUnit getScript() {
    	return Oy;
    }

	public void setTabItem(CTabItem tabItem) {
    	this.RN = tabItem;
    }

    @Override
    public String getLabel() {
	    return Oy.getHierarchy().getFullPath();
    }

    @Override
    public StyledString getStyledText() {
	    return Oy.getSource().getStyledDisplayPath();
    }

    /**
     * Shows nothing when there is no target, the failed path when the target is invalid, otherwise
     * the target description.
     */
    @Override
    public String getText() {
        if (Oy.getTarget() == null)
            return "";
        else if (! Oy.getTarget().isValid())
            return Oy.getTarget().getInvalidPath();
        return Oy.getTarget().getDescription();
    }

    @Override
    public String getToolTipText() {
	    return Oy.getHierarchy().getFullPath();
    }
}
