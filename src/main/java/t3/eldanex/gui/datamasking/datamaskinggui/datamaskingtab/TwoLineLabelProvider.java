/*
 * Draws masking rule items as two lines: a title line and a grey second line, with the item's
 * image on the left. All other elements go to the wrapped styled label provider. getStyledText
 * builds the matching two-line StyledString, and paint() draws the same two lines directly with
 * the GC.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.utils.Platform;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.WidgetUtils;

class TwoLineLabelProvider extends DelegatingStyledCellLabelProvider {

    final MaskingTreeView view;
    
    TwoLineLabelProvider(MaskingTreeView view, IStyledLabelProvider provider) {
        super(provider);
        this.view = view;
    }
    
    @Override
    public Image getImage(Object element) {
        if (element instanceof MaskingRuleItem) {
            return ((MaskingRuleItem) element).getImage();
        }
        
        return super.getImage(element);
    }
    
    @Override
    protected StyledString getStyledText(Object element) {
        if (element instanceof MaskingRuleItem) {
            // Assumes the description holds at least two lines separated by \n, and only the first
            // two are used.
            String[] lines = ((MaskingRuleItem) element).getDescription().split("\\n");
            
            StyledString text = new StyledString();
            text.append(lines[0]);
            text.append(System.lineSeparator());
            // The second line takes its grey colour from the colour registry under this key.
            text.append(lines[1], StyledString.createColorRegistryStyler("__type_tree__viewer_grey_color", null));
            
            return text;
        } else {
            return super.getStyledText(element);
        }
    }
    
    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof MaskingRuleItem) {
            // The offset is negative on Linux, which moves the drawing right there. At a scale of
            // 1 on other platforms the image sits at event.x - 10 and the text at event.x - 5 +
            // image width. On Linux the image sits at event.x + 5 and the text at event.x + 10 +
            // image width.
            int lineOffset = (Platform.isLinux() ? -WidgetUtils.scaleX(5) : WidgetUtils.scaleX(5));
            final int vOffset = WidgetUtils.scaleY(5);
            
            MaskingRuleItem mti = (MaskingRuleItem) element;
            String[] lines = mti.getDescription().split("\\n");
            
            GC gc = event.gc;
            Color foreground = gc.getForeground();
            
            Image i = mti.getImage();
            // extra shifts both text lines right by the image width, so they do not overlap the
            // image.
            int extra = 0;
            if (i != null) {
                gc.drawImage(i, (event.x - (Platform.isLinux() ? lineOffset : 2 * lineOffset)), 
                        event.y + vOffset + (Platform.isMac() ? 0 : WidgetUtils.scaleY(2)));
                extra = i.getBounds().width;
            }
            
            // Selected rows use the selection colours. In a dark theme, unselected rows switch to
            // the theme's text colour.
            if ((event.detail & SWT.SELECTED) != 0) {
                gc.setForeground(ColorFactory.getSelectionForeground());
                gc.setBackground(ColorFactory.getSelectionBackground());
            } else {
                if (ThemeSettings.current.isDark()) {
                    gc.setForeground(Theme.getColor("text"));
                }
            }
            
            gc.drawText(lines[0], extra + event.x - (Platform.isLinux() ? 2 * lineOffset : lineOffset), event.y + vOffset, true);
            
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
            // The second line is drawn one text height below, with the vertical gap doubled on
            // macOS.
            gc.drawText(lines[1], extra + event.x - (Platform.isLinux() ? 2 * lineOffset : lineOffset), event.y + gc.textExtent(lines[1]).y + (Platform.isMac() ? 2 * vOffset : vOffset), true);            
            // The original foreground is restored so that later painting on this GC is not left
            // dark grey.
            gc.setForeground(foreground);
        } else {
            super.paint(event, element);
        }
    }
}
