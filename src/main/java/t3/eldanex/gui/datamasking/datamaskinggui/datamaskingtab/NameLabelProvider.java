/*
 * Supplies the text and colour of the name column in the masking-units table. The name comes from
 * each DataMaskingModel, and disabled units are shown in a faded version of the table's foreground
 * colour.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorFactory;
import t3.utils.widgets.ImageLabelProvider;

class NameLabelProvider extends ImageLabelProvider {
    
    final DataMaskingUnitsPanel panel;
    
    NameLabelProvider(DataMaskingUnitsPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof DataMaskingModel) {
            DataMaskingModel f = (DataMaskingModel) element;
            return f.getNameLabel().getStyledName();
        } else {
            // Rows that are not masking models show no name.
            return new StyledString("");
        }
    }
    
    @Override
    public Color getForeground(Object element) {
        if (element instanceof DataMaskingModel) {
            DataMaskingModel f = (DataMaskingModel) element;
            
            if (f.isEnabled()) {
                // Null leaves enabled units in the viewer's default colour.
                return null;
            } else {
                Color c = this.panel.tab.unitsViewer.getTable().getForeground();
                return ColorFactory.fade(c, 100);
            }
        } else {
            return null;
        }
    }
}
