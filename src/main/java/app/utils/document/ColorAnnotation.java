package app.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * Node attribute that gives a document node (and, through findAttributeInAncestors, its
 * descendants) its own text colour in the documents views.
 */
public class ColorAnnotation
{
	private final Color color;

	public ColorAnnotation( Color color )
	{
		this.color = color;
	}

	public Color getColor()
	{
		return( this.color );
	}
}
