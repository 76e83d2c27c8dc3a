package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * defines an alternate "root" element for an array field.  All descendants
 * of the array field are linked to this element as their root.
 */
public class ArrayDocument extends Collection2
{
	/**
	 * @param a
	 */
	public ArrayDocument( ArrayField a )
	{
		// The type is set before attaching. super.appendChild bypasses the no-op override below,
		// so the array stays the only child.
		this.type = FieldType.ARRAY_DOCUMENT;
		
		super.appendChild( a );
		this.linkChildren( a );
	}
	@Override
	public void appendChild( DocumentNode child )
	{
		// do nothing
	}
	@Override
	public boolean replaceChild( DocumentNode oldChild, DocumentNode newChild )
	{
		return( false );
	}
	@Override
	public boolean removeChild( DocumentNode child )
	{
		return( false );
	}
	@Override
	public boolean removeChildNamed( String child )
	{
		return( false );
	}
	/**
	 * Returns the first child, which is the array given to the constructor.
	 */
	public ArrayField getItemTemplate()
	{
		return( ( ArrayField )( ( ArrayList )this.value ).get( 0 ) );
	}
	/**
	 * performs a breadth-first scan of the child elements of the array field,
	 * and re-sets their root pointer to this document.
	 * @param arrayField
	 */
	private void linkChildren( ArrayField arrayField )
	{
		// The list is used as a FIFO queue, so descendants are relinked level by level.
		List q = new ArrayList();
		
		for( DocumentNode n: ( List< DocumentNode > )arrayField.getElements() )
		{
			q.add( n );
		}
		while( !q.isEmpty() )
		{			
			DocumentNode n = ( DocumentNode )q.remove( 0 );
			
			n.root = this;
			if( n instanceof ArrayField )
			{
				for( DocumentNode p: ( List< DocumentNode > )( ( ArrayField )n ).getElements() )
				{
					q.add( p );
				}
			}
			else if( n instanceof Database )
			{
				for( DocumentNode p: ( List< DocumentNode > )( ( Database )n ).getChildren() )
				{
					q.add( p );
				}
			}
		}
	}
}
