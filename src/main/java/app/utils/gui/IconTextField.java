/*
 * A two-column composite made of a bordered Text that takes the spare width and a fixed-size
 * holder with an icon label to its right. Hiding the icon removes its column from the layout.
 * setColors and applyTheme recolor the text field and move keyboard focus to it.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Text field that supports icon decoration and colorization
 *
 */
public class IconTextField extends Composite {

    private Label iconLabel;
    private Text textField;
    private Composite iconHolder;

    public IconTextField(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        
        this.setLayout(GridLayoutBuilder.fillDefaults()
        	.numColumns(2)
        	.margins(0, 0)
        	.spacing(0, 0)
        	.extendedMargins(0, 0, 0, 0)
        	.build());
        
        this.textField = new Text(this, SWT.BORDER);
        this.textField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        
        this.iconHolder = new Composite(this, SWT.NONE);
        // The icon cell's size hint is 21 by 25 on Linux and 21 by 19 on other platforms.
        if (Platform.isLinux()) {
        	this.iconHolder.setLayoutData(GridDataBuilder.swtDefaults()
	            .grab(false, true)
	            .hint(21, 25)
	            .build());
        } else {
        	this.iconHolder.setLayoutData(GridDataBuilder.swtDefaults()
	            .grab(false, true)
	            .hint(21, 19)
	            .build());
        }
        this.iconHolder.setLayout(GridLayoutBuilder.fillDefaults()
        	.spacing(0, 0)
        	.extendedMargins(0, 0, 0, 0)
        	.build());

        
        this.iconLabel = new Label(iconHolder, SWT.NONE);
        this.iconLabel.setLayoutData(GridDataBuilder.fillDefaults()
        	.grab(false, true)
        	.indent(2, 0)
        	.build());
	}
	
	public void setIcon(IconName icon) {
		this.iconLabel.setImage(IconFactory.getImage(icon));
	}
	
	public void setIconVisible(boolean visible) {
		((GridData) this.iconHolder.getLayoutData()).exclude = visible != true;
		this.iconHolder.setVisible(visible);
        this.layout(true, true);
	}

	public void setIconTooltip(String tooltip) {
		this.iconLabel.setToolTipText(tooltip);
	}

	public void setColors(Color color) {
		// The field is disabled while its colors change and then re-enabled and focused, so each
		// call takes keyboard focus. The text color is always black, whatever background is given.
		this.textField.setEnabled(false);
		this.textField.setBackground(color);
		this.textField.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		this.textField.setEnabled(true);
		this.textField.setFocus();
		// On Linux only the text field is recolored; the icon holder and label keep their colors.
		if (false == Platform.isLinux()) {
			this.iconHolder.setBackground(color);
			this.iconLabel.setBackground(color);
		}
	}

	public void applyTheme() {
		this.textField.setEnabled(false);
		// Uses the theme's "primary-background" and "text" colors, falling back to system white
		// and the list foreground color.
		this.textField.setBackground(Theme.getColor("primary-background", this.getDisplay().getSystemColor(SWT.COLOR_WHITE)));
		this.textField.setForeground(Theme.getColor("text", this.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND)));
		this.textField.setEnabled(true);
		this.textField.setFocus();
	}

	public Text getTextField() {
		return textField;
	}
}
