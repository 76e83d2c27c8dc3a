/*
 * Supplies the text and colour of the description column in the masking-units table. The styled
 * text comes from each DataMaskingModel, and disabled units are drawn in a faded version of the
 * table's foreground colour.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorFactory;
import t3.utils.widgets.ImageLabelProvider;

class DescriptionLabelProvider extends ImageLabelProvider {
    
    final DataMaskingUnitsPanel panel;
    
    DescriptionLabelProvider(DataMaskingUnitsPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof DataMaskingModel) {
            DataMaskingModel f = (DataMaskingModel) element;
            return f.getDescriptionLabel().getStyledDescription();
        } else {
            // Rows that are not masking models show as blank rather than as their toString().
            return new StyledString("");
        }
    }
    
    @Override
    public Color getForeground(Object element) {
        if (element instanceof DataMaskingModel) {
            DataMaskingModel f = (DataMaskingModel) element;
            
            if (f.isEnabled()) {
                // Returning null keeps the viewer's default colour for enabled units.
                return null;
            } else {
                Color c = this.panel.tab.unitsViewer.getTable().getForeground();
                // The fade is recomputed from the table's current foreground, so it follows theme
                // changes.
                return ColorFactory.fade(c, 100);
            }
        } else {
            return null;
        }
    }
}
