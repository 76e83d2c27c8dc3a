package app.utils.document;

import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * How a document or field compares between the source and target side of a comparison, and the
 * background colour each state is shown with.
 */
public enum DiffSide
{
	IDENTICAL,
	DIFFERING,
	SOURCE_ONLY,
	TARGET_ONLY,
	/** a differing node, on the source side */
	DIFFERING_SOURCE_SIDE,
	DIFFERING_TARGET_SIDE,
	/** a node found only in the source, as shown on the source side */
	SOURCE_ONLY_SOURCE_SIDE,
	/** the empty placeholder on the target side for a node found only in the source */
	SOURCE_ONLY_TARGET_SIDE,
	/** the empty placeholder on the source side for a node found only in the target */
	TARGET_ONLY_SOURCE_SIDE,
	TARGET_ONLY_TARGET_SIDE;

	/** states of a node that exists on one side only */
	public static final EnumSet< DiffSide > ONE_SIDE_ONLY = EnumSet.of( SOURCE_ONLY, TARGET_ONLY,
		SOURCE_ONLY_SOURCE_SIDE, SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE );
	/** placeholder states: the side that lacks the node */
	public static final EnumSet< DiffSide > ONE_SIDE_OTHER_SIDE_ONLY = EnumSet.of( SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE );

	public static Color differingColour;
	public static Color sourceOnlyColour;
	public static Color targetOnlyColour;

	/** creates the shared colours; called once on the UI thread when the main window opens */
	public static void initColours()
	{
		Display display = Display.getDefault();

		differingColour = new Color( display, 255, 236, 179 );
		sourceOnlyColour = new Color( display, 200, 240, 200 );
		targetOnlyColour = new Color( display, 204, 224, 255 );
	}

	/** the background for this state, or null for identical nodes, which keep the default */
	public Color getSyncColour()
	{
		switch( this )
		{
			case DIFFERING:
			case DIFFERING_SOURCE_SIDE:
			case DIFFERING_TARGET_SIDE:
				return( differingColour );
			case SOURCE_ONLY:
			case SOURCE_ONLY_SOURCE_SIDE:
			case SOURCE_ONLY_TARGET_SIDE:
				return( sourceOnlyColour );
			case TARGET_ONLY:
			case TARGET_ONLY_SOURCE_SIDE:
			case TARGET_ONLY_TARGET_SIDE:
				return( targetOnlyColour );
			default:
				return( null );
		}
	}
}
