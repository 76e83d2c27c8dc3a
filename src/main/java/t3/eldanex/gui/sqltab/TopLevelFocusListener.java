package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

/**
 * Marks the top-level tab as the focus area and sets the main window's actions for the SQL tab.
 */
class TopLevelFocusListener extends FocusAdapter {
    final SqlTab tab;

    TopLevelFocusListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.focusArea = FocusArea.TOP_LEVEL_TAB;
        tab.appWindow.onSqlTabFocused(tab.getShell());
    }
}
