/*
 * Rebuilds the masking-type combo whenever the category combo changes, so the type list only
 * offers types that fit the chosen category. The listener reads and writes the shared
 * FilterControls: it replaces typeItems, copies it into typeCombo, and then selects the first
 * entry.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.CommonUtils;
import t3.utils.sqlexport.types.DataType;

class CategorySelectionListener extends SelectionAdapter {
    final FilterControls filters;
    
    CategorySelectionListener(FilterControls filters) {
        this.filters = filters;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Index 0 of the category combo is the catch-all entry, and every later index is shifted
        // by one against CommonUtils.getDataTypes(). For example, selection 3 maps to data type
        // index 2.
        if (this.filters.categoryCombo.getSelectionIndex() == 0) {
            // 'Any/All'
            this.filters.typeItems.clear();
            // "All" is always item 0 in both branches, which is what makes select(0) below pick
            // it.
            this.filters.typeItems.add("All");
            this.filters.typeItems.addAll(EnumSet.allOf(MaskingType.class).stream().map(MaskingType::getDescription).toList());
            
            this.filters.typeCombo.removeAll();
            this.filters.typeCombo.setItems(this.filters.typeItems.toArray(s -> new String[s]));
        } else {
            // pick specific type
            this.filters.typeItems.clear();
            this.filters.typeItems.add("All");
            this.filters.typeItems.addAll(MaskingTypeCatalog.forDataType(
                    (DataType) CommonUtils.getDataTypes().get(this.filters.categoryCombo.getSelectionIndex() - 1))
                    .stream().map(MaskingType::getDescription).toList());
            
            this.filters.typeCombo.removeAll();
            this.filters.typeCombo.setItems(this.filters.typeItems.toArray(s -> new String[s]));
        }
        
        // Resetting to 0 stops an index chosen under the old list from pointing at an unrelated
        // type in the new list.
        this.filters.typeCombo.select(0);
    }
}
