/*
 * Mouse-track listener that gives the target label a highlight background while the pointer is
 * over it. When the pointer leaves, it restores the parent's background.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Mouse-over background effect
 * 
 *
 */
class HoverBackgroundListener extends MouseTrackAdapter {
	final StyledPreview owner;
	final t3.utils.widgets.ElidingLabel target;

	HoverBackgroundListener(StyledPreview owner, t3.utils.widgets.ElidingLabel target) {
		super();
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		// Uses the theme's tertiary background color, with the system highlight-shadow color
		// passed as the fallback.
		target.setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW)));
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// Standard background reset -> same as the parent
		target.setBackground(target.getParent().getBackground());
	}
}
