package app.utils.gui;

import org.eclipse.jface.resources.JFaceResources;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Shows a tooltip's title in the bold variant of its text font.
 */
class TitleStyler extends Styler {
    final Tooltip owner;

    TitleStyler(Tooltip owner) {
        this.owner = owner;
    }

    @Override
    public void applyStyles(TextStyle textStyle) {
        textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }
}
