package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.config.ArgumentMap;
import t3.utils.document.DocumentTab;

/**
 * Tab opened from an aggregation stage tab type: the arguments it was opened with and, once
 * attached, the aggregation editor it shows and the tab menu acting on it.
 */
public class AggregationStageTab implements DocumentTab {
    final AggregationStageTabType tabType;
    final ArgumentMap args;
    AggregationComposite composite;

    public AggregationStageTab(AggregationStageTabType tabType, ArgumentMap args) {
        this.tabType = tabType;
        this.args = args;
    }

    /** Binds the tab to its editor, and the given tab menu to the editor's actions. */
    public void attach(AggregationComposite composite, Menu menu) {
        this.composite = composite;
        menu.addMenuListener(new TabMenuShownListener(this, menu));
    }

    /** Adds the actions on the editor's pipeline to the tab menu; every tab type gets the same ones. */
    static void populateMenu(Menu menu, AggregationComposite composite, AggregationStageTabType tabType) {
        MenuItem run = new MenuItem(menu, SWT.PUSH);
        run.setText("&Run Pipeline");
        run.addListener(SWT.Selection, e -> composite.runPipeline());
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("&Add Stage");
        add.setEnabled(composite.isEditable());
        add.addListener(SWT.Selection, e -> composite.addStageAtEnd(true));
        MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("&Copy Aggregate Query");
        copy.addListener(SWT.Selection, e -> composite.copyQuery());
    }
}
