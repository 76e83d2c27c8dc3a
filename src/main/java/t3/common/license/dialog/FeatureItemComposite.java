/*
 * Shows one feature as its icon centered above its caption, with the caption in the dialog
 * description font. Both values come from the StateMap passed in. The composite places itself in
 * the parent at construction and needs no further calls.
 */
package t3.common.license.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

class FeatureItemComposite extends Composite {
    public FeatureItemComposite(Composite parent, StateMap item ) {
        super(parent, SWT.NONE);

        setLayout( GridLayoutBuilder.fillDefaults().build() );

        Label iconLabel = new Label( this, SWT.NONE );

        iconLabel.setImage( item.getIcon() );
        iconLabel.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.CENTER, SWT.FILL ).build() );

        Label textLabel = new Label( this, SWT.NONE );

        textLabel.setText( item.getText() );
        textLabel.setFont( FontUtils.getFontForDisplay( FontKind.DIALOG_TITLE_DESCRIPTION_FONT, WidgetUtils.getDisplay() ) );
    }
}
