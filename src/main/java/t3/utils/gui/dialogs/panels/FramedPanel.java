/*
 * Bordered composite that shows an image in the left column of a two-column grid and leaves the
 * second column for controls that callers add. Every paint redraws the chosen border sides and
 * reapplies the themed background to the panel and its nested composites, links and labels.
 * Children added after construction are therefore recoloured as well.
 */
package t3.utils.gui.dialogs.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.gui.theming.Theme;

public class FramedPanel extends Composite {
	public FramedPanel(Composite parent, Image image) {
		this(parent, image, true);
	}

	public FramedPanel(Composite parent, Image image, boolean drawBorder) {
		super(parent, SWT.NONE);
		this.setLayout(
				GridLayoutBuilder.create().extendedMargins(25 ,25, 40, 25).spacing(15, 0).numColumns(2).build());
		this.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		// Border
		this.addPaintListener(
				(e) -> WidgetUtils.drawSides(
							e.gc,
							this,
							Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
							drawBorder,
							true,
							true,
							true
						));

		// Recolouring on paint picks up the current theme colour and any children added later.
		this.addPaintListener((e) -> applyBackground(this));

		// Parent of image (because of background color)
		Composite backg = new Composite(this, SWT.NONE);
		backg.setLayout(GridLayoutBuilder.create().build());
		backg.setLayoutData(GridDataBuilder.create().build());

		// image
		Label vl = new Label(backg, SWT.NONE);
		vl.setImage(image);
	}

	/**
	 * Recurses into nested composites. Of the other controls, only Link and Label are recoloured,
	 * so buttons and text fields keep their own backgrounds.
	 */
	private void applyBackground(Composite comp) {
		Color c = Theme.getColor("registration-content-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		comp.setBackground(c);
		for (Control ctrl : comp.getChildren()) {
			if(ctrl instanceof Composite parent)
				applyBackground(parent);
			else if (ctrl instanceof Link || ctrl instanceof Label)
				ctrl.setBackground(c);
		}
	}
}
