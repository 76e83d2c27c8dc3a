package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An array field: its elements are nodes named by their index ("0", "1", ...), kept in order in
 * the node's value.
 */
public class ArrayField extends ContainerElement
{
	public ArrayField( String name )
	{
		super( name, FieldType.ARRAY );
		value = new ArrayList< DocumentNode >();
	}

	@SuppressWarnings( "unchecked" )
	public List< DocumentNode > getElements()
	{
		return( ( List< DocumentNode > )this.value );
	}

	/** the elements themselves; the same list as getElements */
	public List< DocumentNode > getItems()
	{
		return( this.getElements() );
	}

	public List< DocumentNode > getChildNodes()
	{
		return( this.getElements() );
	}

	@Override
	public List< DocumentNode > getChildren()
	{
		return( this.getElements() );
	}

	/** appends the element, naming it by its index and attaching it to this array */
	public void addElement( DocumentNode element )
	{
		element.setName( Integer.toString( this.getElements().size() ) );
		this.attach( element );
		this.getElements().add( element );
	}

	public void appendChild( DocumentNode child )
	{
		this.addElement( child );
	}

	public DocumentNode getElementByName( String name )
	{
		return( this.getElement( name ) );
	}

	@Override
	public void addChild( DocumentNode child )
	{
		this.addElement( child );
	}

	private void attach( DocumentNode element )
	{
		element.parent = this;
		element.root = this.root;
		element.context = this;
	}

	public DocumentNode getElement( int index )
	{
		List< DocumentNode > l = this.getElements();

		return( ( index >= 0 ) && ( index < l.size() )? l.get( index ): null );
	}

	/** looks an element up by its index given as a name; a name that is no index gives null */
	public DocumentNode getElement( String index )
	{
		try
		{
			return( this.getElement( Integer.parseInt( index ) ) );
		}
		catch( NumberFormatException x )
		{
			return( null );
		}
	}

	@Override
	public DocumentNode getChild( String name )
	{
		return( this.getElement( name ) );
	}

	public DocumentNode getFirstElement()
	{
		return( this.getElement( 0 ) );
	}

	public DocumentNode getLastElement()
	{
		return( this.getElement( this.getElements().size() - 1 ) );
	}

	@Override
	public boolean hasChildren()
	{
		return( !this.getElements().isEmpty() );
	}

	@Override
	public int childCount()
	{
		return( this.getElements().size() );
	}

	/** removes the element at index; the others keep their names until reindex is called */
	public DocumentNode removeElement( int index )
	{
		return( this.getElements().remove( index ) );
	}

	public boolean replaceElement( DocumentNode oldElement, DocumentNode newElement )
	{
		List< DocumentNode > l = this.getElements();
		int i = l.indexOf( oldElement );

		if( i < 0 )
		{
			return( false );
		}
		newElement.setName( oldElement.getName() );
		this.attach( newElement );
		l.set( i, newElement );
		return( true );
	}

	/** renames every element after its current position, as after a removal */
	public void reindex()
	{
		List< DocumentNode > l = this.getElements();

		for( int i = 0; i < l.size(); i++ )
		{
			l.get( i ).setName( Integer.toString( i ) );
		}
	}

	public void reindexElements()
	{
		this.reindex();
	}

	@Override
	public String toString()
	{
		return( "[ " + this.getElements().size() + " elements ]" );
	}

	/** copies the array and all of its elements */
	@Override
	public DocumentNode copy()
	{
		ArrayField a = new ArrayField( this.name );

		for( DocumentNode n: this.getElements() )
		{
			a.addElement( n.copy() );
		}
		return( a );
	}
}
