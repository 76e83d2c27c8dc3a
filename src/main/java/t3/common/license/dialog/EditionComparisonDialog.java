/*
 * Base for dialogs that compare the three product editions. It builds a title, a two-line
 * description and three bordered feature sections, taking all texts from abstract hooks that
 * subclasses supply. Each section gets its header text from getEditionDescription for one
 * LicenseType and a fixed list of StateMap entries, each drawn as an icon above a caption.
 * Subclasses add their own buttons and can call addButtonBarSpacer to split them into a left and a
 * right group.
 */
package t3.common.license.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.LicenseType;
import app.utils.gui.ColorFactory;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public abstract class EditionComparisonDialog extends BaseDialog {

    public EditionComparisonDialog( Shell parentShell ) {
        super( parentShell );
    }


    /**
     * Builds one section: a container with one-pixel margins, a blue header strip holding the
     * centered title, and a row of feature items. Every element of items is cast to StateMap, so
     * any other element type throws ClassCastException while the dialog is being built.
     */
    private static void addFeatureSection( Composite parent, String title, List items ) {

        Composite sectionContainer = new Composite( parent, SWT.NONE );
        sectionContainer.setLayout( GridLayoutBuilder.fillDefaults().margins( 1, 1 ).build() );
        sectionContainer.setLayoutData( GridDataBuilder.fillDefaults().build() );

        // The border is redrawn on every paint of the container, in the same blue as the header,
        // so it survives resizes and exposure.
        sectionContainer.addPaintListener( event -> {
                    WidgetUtils.drawBorder( event.gc, sectionContainer, ColorFactory.getColor( 0x00, 0x78, 0xD7 ) );
                }
        );

        HeaderComposite header = new HeaderComposite( sectionContainer, SWT.NONE );
        header.setLayout( GridLayoutBuilder.fillDefaults().margins( 0, 5 ).build() );
        header.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).build() );
        // The label below sets the same background itself, because SWT child controls do not take
        // on a parent's background by default.
        header.setBackground( ColorFactory.getColor( 0x00, 0x78, 0xD7 ) );

        Label titleLabel = new Label( header, SWT.NONE );
        titleLabel.setText( title );
        titleLabel.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.CENTER, SWT.FILL ).grab( true, false ).build() );
        titleLabel.setBackground( ColorFactory.getColor( 0x00, 0x78, 0xD7 ) );
        titleLabel.setForeground( WidgetUtils.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );

        Composite itemSection1 = new Composite( sectionContainer, SWT.NONE );
        // There is one column per item, so all items of a section sit side by side in a single
        // row; for example, the six basic items give six columns with 15 pixels between them.
        itemSection1.setLayout( GridLayoutBuilder.fillDefaults().extendedMargins( 5, 5, 10, 15 ).spacing( 15, 0 ).numColumns( items.size() ).build() );
        itemSection1.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.CENTER, SWT.FILL ).grab( true, false ).build() );

        for ( Object item : items ) {
            new FeatureItemComposite( itemSection1, ( StateMap ) item );
        }
    }

    /**
     * Lays out the content from top to bottom: the title, a separator, the description and pricing
     * note, then the sections in the fixed order CORE, PRO, ENTERPRISE. All four abstract hooks
     * are called here, during dialog creation.
     */
    @Override
    protected Control createDialogArea( Composite parent ) {

        Composite container = new Composite( parent, SWT.NONE );
        container.setLayout( GridLayoutBuilder.fillDefaults().extendedMargins( 14, 14, 10, 20 ).build() );

        // Title
        // --------------------------------------------------------

        Composite compTitle = new Composite( container, SWT.NONE );
        compTitle.setLayout( GridLayoutBuilder.fillDefaults().margins( 0, 10 ).build() );
        // CENTER alignment keeps the title composite at its preferred width in the middle of the
        // dialog rather than stretching it.
        compTitle.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.CENTER, SWT.FILL ).build() );

        Label lblTitle = new Label( compTitle, SWT.NONE );
        lblTitle.setText( getTitle() );
        lblTitle.setFont( FontUtils.getFontForDisplay( FontKind.DIALOG_SWITCH_TO_FREE_TITLE_FONT, WidgetUtils.getDisplay() ) );

        WidgetUtils.addSeparator( container );

        // Description
        // --------------------------------------------------------

        Composite compDescription = new Composite( container, SWT.NONE );
        compDescription.setLayout( GridLayoutBuilder.fillDefaults().extendedMargins( 0, 0, 5, 10 ).spacing( 0, 0 ).build() );
        compDescription.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.CENTER, SWT.FILL ).build() );

        Label lblDescription = new Label( compDescription, SWT.NONE );
        lblDescription.setText( getDescription() );
        lblDescription.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.CENTER, SWT.FILL ).build() );

        // The pricing note sits in its own centered line under the description; a subclass may
        // split one sentence across the two lines.
        Label lblPricingNote = new Label( compDescription, SWT.NONE );
        lblPricingNote.setText( getPricingNote() );
        lblPricingNote.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.CENTER, SWT.FILL ).build() );

        // Edition list
        // --------------------------------------------------------

        Composite compList = new Composite( container, SWT.NONE );
        compList.setLayout( GridLayoutBuilder.fillDefaults().spacing( 0, 15 ).build() );
        compList.setLayoutData( GridDataBuilder.fillDefaults().build() );

        // The feature lists are fixed here and are not supplied by subclasses; each entry pairs a
        // toolbar icon with a caption.
        List basicItems = new ArrayList<>( Arrays.asList(
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarCollection ), "Collection viewer" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarVisualQueryBuilder ), "Visual Query Builder" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarAggregation ), "Aggregation editor" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarImport ), "Advanced Import" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarExport ), "Advanced Export" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarTasks ), "Tasks and scheduler" )
        ) );
        // The section title comes from the subclass hook; if the hook returns null for a type, the
        // label gets no usable text.
        addFeatureSection( compList, getEditionDescription( LicenseType.CORE ), basicItems );

        List proItems = new ArrayList<>( Arrays.asList(
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarSQLQuery ), "SQL Query" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarSQLImportExport ), "SQL Import and Export" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarQueryCode ), "Query code" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarSchema ), "Schema explorer" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarDCS ), "Data Compare and Sync" )
        ) );
        addFeatureSection( compList, getEditionDescription( LicenseType.PRO ), proItems );

        List enterpriseItems = new ArrayList<>( Arrays.asList(
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarSQLMigration2 ), "Migration from SQL" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarSQLMigration ), "Migration to SQL" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarDataMasking ), "Data Masking" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarReschema ), "Reschema" ),
                new StateMap( IconFactory.getImage( IconName.GlobalToolBarKerberos ), "Kerberos / LDAP / AWS (IAM)" )
        ) );
        addFeatureSection( compList, getEditionDescription( LicenseType.ENTERPRISE ), enterpriseItems );

        // This separator goes on parent rather than container, so it spans the full dialog width
        // between the content and the button bar that the dialog creates afterwards.
        WidgetUtils.addSeparator( parent );

        return container;
    }


    @Override
    protected boolean isResizable() {
        return false;
    }

    /**
     * Adds an empty cell to the button bar that takes the spare width, pushing later buttons right.
     */
    protected void addButtonBarSpacer( Composite parent ) {
        ((GridLayout) parent.getLayout()).numColumns++;
        // The column count was raised by one just above because the button bar's GridLayout holds
        // one column per control; without it, the spacer would wrap to a new row. grab=true lets
        // this empty cell take all the spare width.
        Label spacer = new Label( parent, SWT.NONE );
        spacer.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
    }

    /**
     * Shown as the large heading at the top of the dialog.
     */
    protected abstract String getTitle();

    protected abstract String getDescription();

    /**
     * Shown as a second centered line directly under the description.
     */
    protected abstract String getPricingNote();

    /**
     * Must return the section header text for CORE, PRO and ENTERPRISE, which are the only types
     * requested.
     */
    protected abstract String getEditionDescription( LicenseType licenseType );
}
