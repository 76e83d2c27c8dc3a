/*
 * Holds an ordered list of named child nodes in its value field and keeps them linked to this
 * container. Each insert or replace sets the child's parent, root and context from this container,
 * and each change to the list clears the lazily built name-sorted array, so getSortedChildren and
 * getNextSortedChild rebuild it on next use. Lookups by name scan the list in insertion order and
 * return the first match. copy rebuilds the whole subtree, and setMatchMode pushes a mode down
 * through every level.
 */
package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.pmw.tinylog.Logger;

/**
 *	defines the basic element of document structure
 */
public class Database extends ContainerElement
{
	/** sorted list of children by name */
	protected DocumentNode[] sortedChildren = null;
	/** orders children by name */
	protected NameComparator nameComparator = new NameComparator();
	/**
	 * @param name
	 */
	public Database( String name )
	{
		super( name, FieldType.OBJECT );
		// value is always this list of children, and the methods below cast it to ArrayList, so it
		// must keep that type.
		value = new ArrayList();
	}
	/**
	 * @param parent
	 * @param name
	 */
	public Database( DocumentNode parent, String name )
	{
		super( parent, name, FieldType.OBJECT );
		value = new ArrayList();
	}
	/**
	 * @param parent
	 * @param name
	 * @param objectType
	 */
	public Database( DocumentNode parent, String name, FieldType objectType )
	{
		super( parent, name, objectType );
		value = new ArrayList();
	}
	public void appendChild( DocumentNode child )
	{
		// Inserting at the current size keeps children in the order they were added.
		this.insertChild( ( ( ArrayList )this.value ).size(), child );
	}
	/**
	 * offset must lie between 0 and the list size, or ArrayList.add throws
	 * IndexOutOfBoundsException. Only the child itself gets this root and context; its own
	 * descendants keep theirs.
	 */
	public void insertChild( int offset, DocumentNode child )
	{
		child.parent = this;
		child.root = this.root;
		child.context = this.context;
		( ( ArrayList )this.value ).add( offset, child );
		// Clearing the cache makes the next sorted access re-sort, new child included.
		this.sortedChildren = null;
	}
	@SuppressWarnings( "unchecked" )
	public boolean replaceChild( DocumentNode oldChild, DocumentNode newChild )
	{
		List l = ( ArrayList )this.value;
		int n = l.size();
		
		for( int i = 0; i < n; i++ )
		{
			// Matches by identity, not equals, and replaces only the first occurrence; the old
			// child keeps its own parent pointer.
			if( ( DocumentNode )l.get( i ) == oldChild )
			{
				newChild.parent = this;
				newChild.root = this.root;
				newChild.context = this.context;
				this.sortedChildren = null;
				l.set( i, newChild );
				
				return( true );
			}
		}
		return( false );
	}
	public boolean removeChild( DocumentNode child )
	{
		// Cleared even when the child is absent; ArrayList.remove matches with equals and removes
		// only the first occurrence.
		this.sortedChildren = null;
		
		return( ( ( ArrayList )this.value ).remove( child ) );
	}
	@SuppressWarnings( "unchecked" )
	public boolean removeChildNamed( String child )
	{
		List l = ( ArrayList )this.value;
		int n = l.size();
		
		for( int i = 0; i < n; i++ )
		{
			// Returns at the first child with this name, so later children with the same name
			// stay.
			if( ( ( DocumentNode )l.get( i ) ).getName().equals( child ) )
			{
				l.remove( i );
				this.sortedChildren = null;
				
				return( true );
			}
		}
		return( false );
	}
	public Object getChildValue( String child )
	{
		DocumentNode n = this.getChild( child );
		
		if( n == null )
		{
			return( null );
		}
		// null here means either no such child or a child whose value is null.
		return( n.getValue() );
	}
	public Optional optionalChildValue( String child )
	{
		DocumentNode n = this.getChild( child );
		
		if( n == null )
		{
			return( Optional.empty() );
		}
		return( Optional.ofNullable( n.getValue() ) );		
	}
	public Optional getChildString( String child )
	{
		DocumentNode n = this.getChild( child );
		
		if( n == null )
		{
			return( Optional.empty() );
		}
		// String.class.cast throws ClassCastException when the value is non-null and not a String.
		return( Optional.ofNullable( String.class.cast( n.getValue() ) ) );	
	}
	@Override
	public void addChild( DocumentNode child )
	{
		this.appendChild( child );
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentNode> getChildren()
	{
		// The live list, not a copy; add through appendChild or insertChild so children are linked
		// and the sorted cache is cleared.
		return( ( List<DocumentNode> )this.value );
	}
	public DocumentNode[] getSortedChildren()
	{
		if( this.sortedChildren == null )
		{
			this.sortChildren();
		}
		// Callers share the cached array itself until the next change to the children.
		return( this.sortedChildren );
	}
	protected void sortChildren()
	{
		this.sortedChildren = new DocumentNode[ 0 ];
		// A zero-length array makes toArray allocate a new one of exactly the child count.
		this.sortedChildren = ( ( ArrayList< DocumentNode > )this.getValue() ).toArray( this.sortedChildren );
		// Case-sensitive String order, so "B" sorts before "a"; Arrays.sort keeps equal names in
		// list order. Child names must be non-null.
		Arrays.sort( this.sortedChildren, this.nameComparator );
	}
	@Override
	public boolean hasChildren()
	{
		return( !( ( ArrayList )this.value ).isEmpty() );
	}
	@Override
	public int childCount()
	{
		return( ( ( ArrayList )this.value ).size() );
	}
	/**
	 * @param name
	 * @return
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public DocumentNode getChild( String name )
	{
		for( DocumentNode v: ( ArrayList< DocumentNode > )this.value )
		{
			// Returns the first child in list order with an equal name, or null when none match.
			if( v.name.equals( name ) )
			{
				return( v );
			}
		}
		return( null );
	}
	/**
	 * 
	 * @param lastVisited
	 * @return
	 */
	public DocumentNode getNextChild( DocumentNode lastVisited )
	{
		// Returns the child after lastVisited. When lastVisited is last or absent, it returns the
		// last other child seen, or this container if there is none. With children a, b, c: b
		// gives c, c gives b, an unknown node gives c; a lone child a with lastVisited a gives
		// this.
		boolean next = false;
		ArrayList< DocumentNode > a = ( ArrayList< DocumentNode > )( ArrayList )this.value;
		DocumentNode result = this;
		
		for( DocumentNode c: a )
		{
			if( next )
			{
				return( c );
			}
			else if( c == lastVisited )
			{
				next = true;
			}
			else
			{
				result = c;
			}
		}
		return( result );
	}
	public DocumentNode getNextSortedChild( DocumentNode lastVisited )
	{
		// Same walk as getNextChild but over the name-sorted array, so with names x, a, m the
		// child after a is m.
		if( this.sortedChildren == null )
		{
			this.sortChildren();
		}
		boolean next = false;
		DocumentNode result = this;
		
		for( DocumentNode c: this.sortedChildren )
		{
			if( next )
			{
				return( c );
			}
			else if( c == lastVisited )
			{
				next = true;
			}
			else
			{
				result = c;
			}
		}
		return( result );
	}
	public boolean hasChild( String name )
	{
		return( this.getChild( name ) != null );
	}
	@Override
	public void setMatchMode( DiffSide matchMode )
	{
		super.setMatchMode( matchMode );
		// Each Database child repeats this walk, so the whole subtree gets the mode.
		for( DocumentNode c: ( ( List< DocumentNode > )this.value ) )
		{
			c.setMatchMode( matchMode );
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public String toString()
	{
		// Skipped children are not counted; three children with one skipped give "{ 2 fields }".
		int nFields = 0;
		
		for( DocumentNode n: ( List< DocumentNode > )this.value )
		{
			if( !n.isSkipped() )
			{
				nFields++;
			}
		}
		return( "{ " + nFields + " fields }" );
	}
	/** make a copy of this object and all of its children */
	@Override
	public DocumentNode copy()
	{
		// The copy is built from the name alone, then given this node's type and copied children;
		// appendChild links each copied child to the copy.
		Database o = new Database( this.name );
		
		// Needed because the constructor always passes OBJECT.
		o.setType( this.getType() );

		for( DocumentNode n: ( List< DocumentNode > )this.getChildren() )
		{
			o.appendChild( n.copy() );
		}
		return( o );
	}
	public void add( DocumentNode child )
	{
		this.appendChild( child );
	}
	public List< DocumentNode > getChildNodes()
	{
		return( this.getChildren() );
	}
	/** the dotted path of this container within its document */
	public String getFullPathName()
	{
		return( this.getPath() );
	}
	/** true for a container that has no name, such as an array element object */
	public boolean isUnnamed()
	{
		// An element directly inside an array counts as unnamed even when it has a name.
		return( ( this.name == null ) || this.name.isEmpty() || ( this.getParent() instanceof ArrayField ) );
	}
	/** the document this container belongs to */
	public Collection2 getSource()
	{
		return( this.getDocument() );
	}
	/** the attribute of the given class, created with the factory on first use */
	public Object getOrCreateAttachment( Class attachmentClass, java.util.function.Supplier factory )
	{
		// computeAttribute runs the factory only when no attribute for that class is stored yet,
		// so later calls return the same instance.
		return( this.computeAttribute( attachmentClass, factory ) );
	}
	public DocumentNode nextSibling( DocumentNode child )
	{
		return( this.getNextChild( child ) );
	}
	public DocumentNode nextSortedSibling( DocumentNode child )
	{
		return( this.getNextSortedChild( child ) );
	}
	public boolean removeChildByName( String child )
	{
		return( this.removeChildNamed( child ) );
	}
	public void rename( String name )
	{
		this.setName( name );
	}
	public static void registerConverters( XStream x )
	{
		// If either field were renamed or removed, getDeclaredField would throw; the exception is
		// logged, and the aliases after it stay unregistered.
		x.aliasType( "t3.utils.document.t", Database.class );

		try
		{
			x.aliasField( "bgC", Database.class, Database.class.getDeclaredField( "sortedChildren" ).getName() );
			x.aliasField( "bgD", Database.class, Database.class.getDeclaredField( "nameComparator" ).getName() );
			x.aliasField( "bhE", Database.class, Database.class.getDeclaredField( "sortedChildren" ).getName() );
			x.aliasField( "bhF", Database.class, Database.class.getDeclaredField( "nameComparator" ).getName() );
			x.aliasField( "big", Database.class, Database.class.getDeclaredField( "sortedChildren" ).getName() );
			x.aliasField( "bih", Database.class, Database.class.getDeclaredField( "nameComparator" ).getName() );
		}
		catch( NoSuchFieldException x2 )
		{
			Logger.error( x2, "Field not found" );
		}
	}
}
