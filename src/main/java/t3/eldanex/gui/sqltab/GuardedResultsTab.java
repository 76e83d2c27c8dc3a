/*
 * Plan panel for an SQL tab that shows a plan only when the edition has the SQL query feature.
 * Otherwise showPlan returns before handing the query and plan to ExplainPanel.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.plan.ExplainResult;
import t3.utils.plan.ui.ExplainPanel;
import t3.utils.plan.ui.PanelMode;
import t3.utils.query.model.DocsQuery;

class GuardedResultsTab extends ExplainPanel {
    final SqlTab tab;

    GuardedResultsTab(SqlTab sqlTab, Composite parent, PanelMode source) {
        tab = sqlTab;
        super(parent, source);
    }

    @Override
    public void showPlan(DocsQuery query, ExplainResult plan) {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SQL_QUERY)) return;

        super.showPlan(query, plan);
    }
}
