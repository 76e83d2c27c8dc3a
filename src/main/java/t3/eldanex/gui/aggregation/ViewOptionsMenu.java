package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;

/**
 * Menu of the view options of an aggregation editor's results: which view (tree, table, JSON)
 * results open in. Choosing one stores it in the settings and the results are run again.
 */
class ViewOptionsMenu {
    final AggregationComposite resultsView;
    final AppSettings settings;

    ViewOptionsMenu(Control control, AggregationComposite resultsView, AppSettings settings) {
        this.resultsView = resultsView;
        this.settings = settings;
        Menu menu = new Menu(control);
        menu.addMenuListener(new MenuShownListener(this, menu));
        control.setMenu(menu);
    }

    /** Adds one radio item per results view, the one in the settings checked. */
    static void appendItems(Menu menu, AggregationComposite resultsView, AppSettings settings) {
        for (ViewType type : ViewType.values()) {
            MenuItem item = new MenuItem(menu, SWT.RADIO);
            String name = type.name().replace("_VIEW", "");
            item.setText(name.charAt(0) + name.substring(1).toLowerCase() + " View");
            item.setSelection(settings.getDefaultDocumentsView() == type);
            item.addListener(SWT.Selection, e -> {
                if (item.getSelection())
                    settings.setDefaultDocumentsView(type);
            });
        }
    }
}
