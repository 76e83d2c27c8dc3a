/*
 * Reacts to a change of results tab with two independent checks, and each check is skipped when no
 * tab is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.codegen.QueryTab;
import t3.utils.telemetry.Telemetry;

class ResultTabSelectionListener extends SelectionAdapter {
    final SqlTab tab;

    ResultTabSelectionListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if ((tab.resultTabs.getSelection() != null)
                && (tab.resultTabs.getSelection()
                    .getControl() == tab.explainPanel)) {
            // Selecting the explain panel calls explainStatement only while the tab is not in
            // explain mode.
            if (!tab.explainMode) {
                tab.explainStatement();
            }
        }
        if ((tab.resultTabs.getSelection() != null)
                && (tab.resultTabs.getSelection()
                    .getControl() == tab.queryCodePanel)) {
            // Selecting the query code panel logs a telemetry event with the SQL tab's name and
            // the language last chosen in the current tab opener.
            Telemetry.INSTANCE.logOpenedQueryCodeTab(
                QueryTab.SQL_TAB.getTabName(),
                eldanex.gui.TabOpener.getCurrent()
                        .getLastSelectedLanguage()
            );
        }
    }
}
