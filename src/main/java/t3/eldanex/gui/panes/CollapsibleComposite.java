package t3.eldanex.gui.panes;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.WidgetUtils;

/**
 * The sidebar's actions bar: while the sidebar is collapsed it draws its own frame, since the
 * content area around it no longer does.
 */
class CollapsibleComposite extends Composite {

    final BooleanSupplier collapsed;

    CollapsibleComposite(Composite parent, BooleanSupplier collapsed, int style) {
        super(parent, style);
        this.collapsed = collapsed;
        addPaintListener(ev -> {
            if (collapsed.getAsBoolean()) {
                WidgetUtils.drawSides(ev.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, true, true);
            }
        });
    }
}
