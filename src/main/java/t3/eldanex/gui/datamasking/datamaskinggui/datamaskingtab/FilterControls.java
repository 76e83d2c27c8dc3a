package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;

/**
 * The filter row of a masking type list: category and type combos and a source toggle, with the
 * action that applies the filters again when one of them changes.
 */
class FilterControls {

    final Combo categoryCombo;
    final Combo typeCombo;
    final Button sourceButton;
    /** The type combo's items, "All" first. */
    final List<String> typeItems = new ArrayList<>();
    boolean sourceSelected;

    private final Runnable onRefresh;

    FilterControls(Combo categoryCombo, Combo typeCombo, Button sourceButton, Runnable onRefresh) {
        this.categoryCombo = categoryCombo;
        this.typeCombo = typeCombo;
        this.sourceButton = sourceButton;
        this.onRefresh = onRefresh;
        sourceSelected = sourceButton.getSelection();
        categoryCombo.addSelectionListener(new CategorySelectionListener(this));
        sourceButton.addSelectionListener(new SourceSelectionListener(this));
        typeCombo.addListener(SWT.Selection, e -> refresh());
    }

    /** Applies the filters again. */
    void refresh() {
        onRefresh.run();
    }
}
