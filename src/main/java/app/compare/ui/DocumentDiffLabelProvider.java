/*
 * Supplies text, icons and colours for DocumentNode rows in a side-by-side diff tree, and hands
 * any other element to DocsLabelProvider. Each node's DiffSide sets the placeholder text for
 * unmatched rows, hides icons on filler rows and gives the background sync colour. The foreground
 * colour comes from the theme, the current FieldMode and three lists: left (link) fields, specific
 * fields and ignored fields. Each setter wraps the list it is given in a new FieldMatchList, and
 * setFieldMode can switch the mode after construction.
 */
package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.utils.Platform;
import app.utils.docsview.DocsLabelProvider;
import app.utils.document.Collection2;
import app.utils.document.DiffSide;
import app.utils.document.DocumentNode;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.jsoneditor.Escaper;

public class DocumentDiffLabelProvider extends DocsLabelProvider {

	protected FieldMatchList leftFields;
	protected FieldMatchList specificFields;
	protected FieldMatchList ignoredFields;
	protected FieldMode 			fieldMode;
	protected Color					unmatchedColor;
	protected Color					linkColor;

	public DocumentDiffLabelProvider( Display display, FieldMatchList leftFields, FieldMode mode, FieldMatchList specificFields, FieldMatchList ignoredFields ) {

		super( display, null, null, null, true, null );

		setLeftFields( leftFields );
		setSpecificFields( specificFields );
		setIgnoredFields( ignoredFields );

		fieldMode = mode;
		unmatchedColor = display.getSystemColor( SWT.COLOR_DARK_GRAY );

		int shade = ThemeSettings.current.getShade();
		Color color = ThemeSettings.current.isEnabled() ? Theme.getColor( "links" ) : Display.getCurrent().getSystemColor( SWT.COLOR_BLUE );
		// The darker link colour lowers each RGB channel by the theme shade and stops at 0. For
		// example, with shade 40 a channel of 200 becomes 160 and a channel of 30 becomes 0.
		Color darkerColor = ColorFactory.getColor( Math.max( 0, color.getRed() - shade ), Math.max( 0, color.getGreen() - shade ), Math.max( 0, color.getBlue() - shade ) );
		// The darkened colour is used only on Linux with a darkened theme. Otherwise the colour is
		// the theme's links colour, or system blue when theming is off.
		this.linkColor = Platform.isLinux() && ThemeSettings.current.isDarkened() ? darkerColor : color;
	}

	@Override
	public String getText( Object element ) {

		if( element instanceof DocumentNode ) {
			// Placeholder rows for a missing counterpart get a fixed message. A Collection2 node
			// reads as a document and any other node reads as a field.
			if( DiffSide.SOURCE_ONLY_TARGET_SIDE.equals( ((DocumentNode) element).getSide() ) ) {
				if( element instanceof Collection2 ) {
					return "No target document matched";
				} else {
					return "No target field matched ";
				}
			} else if( DiffSide.TARGET_ONLY_SOURCE_SIDE.equals( ((DocumentNode) element).getSide() ) ) {
				if( element instanceof Collection2 ) {
					return "No source document matched";
				} else {
					return "No source field matched";
				}
			} else if( DiffSide.ONE_SIDE_OTHER_SIDE_ONLY.contains( ((DocumentNode) element).getSide() ) ) {
				return "";
			}
			// The node name is passed through Escaper.DEFAULT before it is displayed.
			return Escaper.DEFAULT.escape( ((DocumentNode) element).getName() );
		}

		return super.getText( element );
	}

	@Override
	public Image getImage( Object element ) {

		if( element instanceof DocumentNode ) {
			// Rows whose side is in ONE_SIDE_OTHER_SIDE_ONLY are drawn with no icon.
			if( DiffSide.ONE_SIDE_OTHER_SIDE_ONLY.contains( ((DocumentNode) element).getSide() ) ) {
				return null;
			}
		}

		return super.getImage( element );
	}

	@Override
	public Color getBackground( Object element ) {

		Color color = null;

		if( element instanceof DocumentNode ) {
			DocumentNode item = (DocumentNode) element;
			// Ignored fields and nodes with no side keep the default background. A side whose sync
			// colour is null also falls back to the default, through the null check below.
			if( !ignoredFields.matches( item ) && item.getSide() != null ) {
				color = ((DocumentNode) element).getSide().getSyncColour();
			}
		}

		if( color == null ) {
			return super.getBackground( element );
		}

		return color;
	}

	@Override
	public Color getForeground( Object element ) {
		if( element != null && element instanceof DocumentNode ) {

			// True for every side except the six source-only, target-only and differing sides. A
			// null side also gives true, because equals with null is false.
			boolean highlightFields =
					!DiffSide.SOURCE_ONLY_SOURCE_SIDE.equals( ((DocumentNode) element).getSide() ) &&
					!DiffSide.SOURCE_ONLY_TARGET_SIDE.equals( ((DocumentNode) element).getSide() ) &&
					!DiffSide.TARGET_ONLY_SOURCE_SIDE.equals( ((DocumentNode) element).getSide() ) &&
					!DiffSide.TARGET_ONLY_TARGET_SIDE.equals( ((DocumentNode) element).getSide() ) &&
					!DiffSide.DIFFERING_SOURCE_SIDE.equals( ((DocumentNode) element).getSide() ) &&
					!DiffSide.DIFFERING_TARGET_SIDE.equals( ((DocumentNode) element).getSide() );

			Color fontColor;

			// On Linux with a darkened theme all text is white. Otherwise, highlighted sides use
			// the theme text colour (black when the theme has none) and the six excluded sides use
			// plain black.
			if( Platform.isLinux() && ThemeSettings.current.isDarkened() ) {
				fontColor = display.getSystemColor( SWT.COLOR_WHITE );
			} else if( !highlightFields ) {
				fontColor = ColorFactory.getColor( 0, 0, 0 );
			} else {
				fontColor = Theme.getColor( "text", ColorFactory.getColor( 0, 0, 0 ) );
			}

			if( element instanceof Collection2 ) {
				return fontColor;
			} else if( element instanceof DocumentNode ) {
				String key = ((DocumentNode) element).getKey();

				// Fields matched by the left list get the link colour before the field mode is
				// checked, so the link colour takes priority over graying.
				if( leftFields.matchesPath( key ) ) {
					return linkColor;
				}

				// Matching all fields
				if( fieldMode == FieldMode.ALL_FIELDS ) {
					return fontColor;
				}
				// Matching specific fields - gray out other fields
				else if( fieldMode == FieldMode.SPECIFIC_FIELDS ) {
					// In SPECIFIC_FIELDS mode only matching fields keep the normal colour. Every
					// other field gets the dark gray unmatched colour.
					if( specificFields.matchesPath( key ) ) {
						return fontColor;
					}

					if( leftFields.matchesPath( key ) ) {
						return fontColor;
					}

					return unmatchedColor;
				}
				// Matching all fields except - gray out excluded fields
				else if( fieldMode == FieldMode.IGNORE_FIELDS ) {
					// In IGNORE_FIELDS mode the reverse applies: ignored fields are grayed and all
					// other fields keep the normal colour.
					if( ignoredFields.matchesPath( key ) ) {
						return unmatchedColor;
					}

					return fontColor;
				}
			}

			// Reached when fieldMode is none of the three modes above, for example when it is
			// null.
			return fontColor;
		}
		return super.getForeground( element );
	}

	public void setLeftFields( FieldMatchList fields ) {

		leftFields = new FieldMatchList( fields );
	}

	public void setFieldMode( FieldMode mode ) {

		fieldMode = mode;
	}

	public void setSpecificFields( FieldMatchList fields ) {

		// A null list sets the field to null instead of wrapping it.
		if( fields == null ) {
			specificFields = null;
			return;
		}
		specificFields = new FieldMatchList( fields );
	}

	public void setIgnoredFields( FieldMatchList fields ) {

		if( fields == null ) {
			ignoredFields = null;
			return;
		}
		ignoredFields = new FieldMatchList( fields );
	}
	
}
