/*
 * A panel that shows an info icon beside a message text in a two-column grid with margins of 10
 * and 0.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class InfoMessageComposite extends Composite {
    
	public InfoMessageComposite(Composite parent, String text) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().numColumns(2).margins(10,0).build());
        
        Label imageLabel = new Label(this, SWT.NONE);
        imageLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.TOP).build());
        imageLabel.setImage(IconFactory.getImage(IconName.Info));
        
        // The wrap style together with grabbing space in both directions lets a long message wrap
        // to the available width, while the icon stays top-aligned.
        Label textLabel = new Label(this, SWT.WRAP);
        textLabel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        textLabel.setText(text);
    }
}
