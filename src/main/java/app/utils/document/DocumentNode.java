package app.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.DocsViewContext;
import t3.utils.pairs.EndpointSide;
import t3.utils.json.JsonFormatter;

/**
 * provides the base implementation for all types of document nodes.
 */
public class DocumentNode
{
	/** used to represent arbitrary names in field paths */
	public final static String ANY_NAME = "$";
	protected FieldType type;
	protected String name;
	protected Object value;
	/** attribute values keyed by their class */
	private Map< Class, Object > attributes = null;
	/** the root Collection2 element of this node, or null if there is none */
	protected Collection2 root = null;
	/** the container element to which this node is attached, or null if this
	 * node is detached from the tree
	 */
	protected DocumentNode parent = null;
	/** if true, indicates that the field is marked */
	protected boolean marked = false;
	/** if true, indicates that the field is optional */
	protected boolean optional = false;
	/** the label of the field */
	protected String label = "";
	/**
	 * Serializes only type, name and value. Parent, root, attributes and flags are dropped. A null
	 * type throws a NullPointerException here.
	 */
	public Map toMap()
	{
		Map map = new LinkedHashMap();
		
		map.put( "type", type.getDescription() );
		map.put( "name", name );
		map.put( "value", value );
		
		return( map );
	}
	/**
	 * Rebuilds a node from the toMap keys. The result is detached, with no parent or root.
	 */
	public static DocumentNode fromMap( Map map )
	{
		FieldType field_type = FieldType.fromString( ( String )map.get( "type" ) );
		String name = ( String )map.get( "name" );
		Object value = map.get( "value" );
		
		return( new DocumentNode( name, field_type, value ) );
	}
	/**
	 * The value stays null until set; the node starts detached.
	 */
	public DocumentNode( String name, FieldType type )
	{
		this.name = name; 
		this.type = type;
	}
	/**
	 * @param name
	 * @param type
	 * @param value
	 */
	public DocumentNode( String name, FieldType type, Object value )
	{
		this( name, type );
		this.value = value;
	}
	/**
	 * 
	 * @param parent
	 * @param name
	 * @param type
	 */
	public DocumentNode( DocumentNode parent, String name, FieldType type )
	{
		this.parent = parent;
		this.name = name; 
		this.type = type;
	}
	/**
	 * @param parent
	 * @param name
	 * @param type
	 * @param value
	 */
	public DocumentNode( DocumentNode parent, String name, FieldType type, Object value )
	{
		this.parent = parent;
		this.name = name; 
		this.type = type;
		this.value = value;
	}
	/**
	 * @param parent
	 */
	public void setParent( DocumentNode parent )
	{
		this.parent = parent;
	}
	/**
	 * Gets an attribute 
	 * @param attributeClass the class of the attribute's value
	 * @return an Optional holding the instance of the attribute if present
	 */
	public Optional getAttribute( Class attributeClass )
	{
		// The attribute map is allocated lazily, so a null map means no attribute is present.
		return( ( Optional )Optional.ofNullable( this.attributes != null? this.attributes.get( attributeClass ) : null ) );
	}
	/** 
	 * Finds the attribute for the given Class on this DocumentNode or,
	 * failing that, on the nearest ancestor that holds one.
	 * @param attributeClass the class of the attribute's value
	 * @return an Optional holding the first attribute found
	 */
	public Optional findAttributeInAncestors( Class attributeClass )
	{
		// Starts at this node, so an attribute here hides the same Class on any ancestor.
		DocumentNode p = this;
		
		while( p != null )
		{
			Optional attribute = p.getAttribute( attributeClass );
			
			if( attribute.isPresent() )
			{
				return( attribute );
			}		
			p = p.getParent();
		}
		
		return( Optional.empty() );
	}
	/** 
	 * Returns the attribute bound to this DocumentNode and the given Class.
	 * If none is present yet, an instance is created with the given factory
	 * and stored as the attribute for that Class, so that subsequent calls
	 * with the same parameter return the same result.
	 * @param attributeClass a Class type of the new attribute
	 * @param attributeFactory a method that returns an instance of the attribute
	 * class, which implements the attribute for a particular purpose.
	 * @return the attribute bound to the given Class
	 */
	public Object computeAttribute( Class attributeClass, Supplier attributeFactory )
	{
		// ensureAttributes is synchronized so only one map is ever installed.
		// ConcurrentHashMap.computeIfAbsent runs the factory at most once per Class; a factory
		// returning null stores nothing.
		this.ensureAttributes();
		
		return( this.attributes.computeIfAbsent( 
			attributeClass,
			( Class k ) -> attributeFactory.get() ) );
	}
	/** 
	 * Attaches an attribute to this DocumentNode, associated with the
	 * given Class.
	 * @param attributeClass the class used as a key for the bound value
	 * @param attribute the value bound to the key
	 */
	public void putAttribute( Class attributeClass, Object attribute )
	{
		// ConcurrentHashMap rejects null keys and values, so a null attributeClass or attribute
		// throws a NullPointerException.
		this.ensureAttributes();		
		this.attributes.put( attributeClass, attribute );
	}
	/** ensure collection to hold attribute values is allocated */
	private synchronized void ensureAttributes()
	{
		// Runs under this node's monitor, so concurrent first callers share one map.
		if( this.attributes == null )
		{
			this.attributes = new ConcurrentHashMap<>();
		}		
	}
	/**
	 * @return the type
	 */
	public FieldType getType()
	{
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType( FieldType type )
	{
		this.type = type;
	}
	/**
	 * @return the value
	 */
	public Object getValue()
	{
		return value;
	}
	/**
	 * applies the given visitor context to this element and returns the
	 * result of the visit.
	 * 
	 * @param visitor the visitor that scans or replaces nodes
	 */
	public Object accept( DocsViewContext visitor )
	{
		return( visitor.visit( this ) );
	}
	/**
	 * @param value the value to set
	 */
	public void setValue( Object value )
	{
		this.value = value;
	}
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName( String name )
	{
		this.name = name;
	}
	/**
	 * returns the parent of the document node, or null if this is a root node
	 * @return
	 */
	public DocumentNode getParent()
	{
		return( this.parent );
	}
	/**
	 * returns the top-most ancestor of this node
	 * @return a DocumentNode
	 */
	public DocumentNode getTopAncestor()
	{
		// A node without a parent returns itself.
		DocumentNode a = this;
		
		while( ( a != null ) && ( a.getParent() != null ) )
		{
			a = a.getParent();
		}
		
		return( a );
	}
	/**
	 * @return
	 */
	public boolean hasChildren()
	{
		return( false );
	}
	/**
	 * 
	 * @param ancestor
	 * @return
	 */
	public boolean hasAncestor( DocumentNode ancestor )
	{
		// Starts at the parent, so a node is never its own ancestor. Nodes are compared by
		// identity.
		DocumentNode p = this.parent;		
		
		while( p != null )
		{
			if( p == ancestor )
			{
				return( true );
			}
			p = p.parent;
		}		
		return( false );
	}
	/**
	 * @return
	 */
	public int childCount()
	{
		return( 0 );
	}
	/**
	 * @param string
	 * @return
	 */
	public DocumentNode getChild( String string )
	{
		return( null );
	}
	/**
	 * gets the sibling document nodes
	 * @return a Collection of DocumentNode, excluding this node
	 */
	public Collection getSiblings()
	{
		// The node must be attached; a null parent throws here. Only this exact instance is
		// excluded, by identity.
		Collection c = new ArrayList<>();
		
		for( DocumentNode n: ( List< DocumentNode > )this.parent.getChildren() )
		{
			if( ( n instanceof DocumentNode ) && ( n != this ) )
			{
				c.add( n );
			}
		}
		return( c );
	}
	/**
	 * interface for tagging a node
	 * @return
	 */
	public boolean isMarked()
	{
		return( this.marked );
	}
	/**
	 * interface for tagging a node
	 * @return
	 */
	public void setMarked( boolean marked )
	{
		this.marked = marked;
	}
	/**
	 * @return the optional
	 */
	public boolean isOptional()
	{
		return( this.optional );
	}
	/**
	 * @param optional the optional to set
	 */
	public void setOptional( boolean optional )
	{
		this.optional = optional;
	}
	/**
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}
	/**
	 * @param label the label to set
	 */
	public void setLabel( String label )
	{
		this.label = label;
	}
	/**
	 * returns the root collection of this node, if any
	 */
	public Collection2 getRoot()
	{
		return( this.root );
	}
	/**
	 * returns the target of this node's root, if any
	 */
	public Object getRootFirst()
	{
		if( this.root != null )
		{
			return( this.root.getTarget() );
		}
		return( null );
	}
	/**
	 * returns the target value of this node's root, if any
	 */
	public Object getRootLast()
	{
		if( this.root != null )
		{
			return( this.root.getTargetValue() );
		}
		return( null );
	}
	/**
	 * evaluates this node's root with the given context, if there is a root
	 */
	public Object visitFromRoot( DocsViewContext documentContext )
	{
		Collection2 r = this.root;
		
		if( r != null )
		{
			return( r.evaluate( documentContext ) );
		}
		return( null );
	}
	/**
	 * 
	 * @return
	 */
	public String getPath()
	{
		// Prepends parent names until a Collection2 ancestor or the top is reached; that
		// ancestor's name is not included. Example: c under b under a under a Collection2 gives
		// "a.b.c".
		StringBuilder b = new StringBuilder( this.name );		
		DocumentNode p = this.parent;
		
		while( ( p != null ) && !( p instanceof Collection2 ) )
		{
			b.insert( 0, '.' );
			b.insert( 0, p.name );
			p = p.parent;
		}
		return( b.toString() );
	}
	/**
	 * gets the path of this node as a list of path tokens.
	 * @return
	 */
	public List getPathSegments()
	{
		// Uses the same stopping rule as getPath, so the example gives ["a", "b", "c"].
		List l = new ArrayList();
		DocumentNode p;
		
		l.add( this.name );		
		p = this.parent;
		
		while( ( p != null ) && !( p instanceof Collection2 ) )
		{
			l.add( 0, p.name );
			p = p.parent;
		}
		return( l );
	}
	/**
	 * gets the list of document nodes visited to get to this node, including
	 * this node.
	 * @return a list of DocumentNode
	 */
	public List getPathNodes()
	{
		// Uses the same stopping rule as getPath, but collects the nodes, ordered from outermost
		// to this node.
		List l = new ArrayList();
		DocumentNode p;

		l.add( this );		
		p = this.parent;
		
		while( ( p != null ) && !( p instanceof Collection2 ) )
		{
			l.add( 0, p );
			p = p.parent;
		}
		return( l );
	}
	/**
	 * @return
	 */
	public boolean hasDocumentParent()
	{
		return( ( this.parent != null ) && ( this.parent.getType() == FieldType.DOCUMENT ) );
	}
	/**
	 * returns true if the path of this node equals the key of its root.
	 * Nodes without a root always return false.
	 * @return
	 */
	public boolean isAtRootPath()
	{
		// A node without a root is never at its root path.
		String path = this.getPath();
		
		if( this.getRoot() == null )
		{
			return( false );
		}
		return( path.equals( this.getRoot().getKey() ) );
	}
	/**
	 * walks up to the node directly beneath the top-most ancestor and returns
	 * whether that node is at its root path.  Nodes without a parent always
	 * return false.
	 * @return
	 */
	public boolean isAtTopLevel()
	{
	    // Recurses up to the ancestor whose parent has no parent, and asks that ancestor.
	    if( this.getParent() == null )
	    {
	        return( false );
	    }
	    if( this.getParent().getParent() == null )
	    {
	        return( this.isAtRootPath() );
	    }
	    else
	    {
	        return( this.getParent().isAtTopLevel() );
	    }
	}
	/**
	 * @return
	 */
	public boolean hasArrayParent()
	{
		return( ( this.parent != null ) && ( this.parent.getType() == FieldType.ARRAY ) );
	}
	/**
	 * @return
	 */
	public ArrayField getContext()
	{
		return( this.context );
	}
    /**
     * Returns the nearest node, possibly this one, whose parent has type ARRAY. That is the array
     * element, not the array itself.
     */
    public DocumentNode getArrayAncestor() {
        DocumentNode n = this;
	
        while( n != null )
        {
            if( n.hasArrayParent() )
            {
                return( n );
            }
            n = n.parent;
        }
        return( null );
    }
	/** the array field context of this node */
	protected ArrayField context = null;
	/** the match mode of this node */
	private DiffSide matchMode = DiffSide.IDENTICAL;
	/**
	 * @return
	 */
	public DiffSide getMatchMode()
	{
		return( this.matchMode );
	}
	/**
	 * @param matchMode the matchMode to set
	 */
	public void setMatchMode2( DiffSide matchMode )
	{
		// Sets the mode on this node only, even on a Database, whose setMatchMode override also
		// updates its children.
		this.matchMode = matchMode;
	}
	/** the schema of this node */
	private EndpointSide schema;
	/** if true, the node is skipped */
	private boolean skipped;
	/**
	 * @return the schema
	 */
	public EndpointSide getSchema()
	{
		return schema;
	}
	/**
	 * @param schema the schema to set
	 */
	public void setSchema( EndpointSide schema )
	{
		this.schema = schema;
	}
	/**
	 * @param matchMode the matchMode to set
	 */
	public void setMatchMode( DiffSide matchMode )
	{
		// Database overrides this to push the mode to its children as well.
		this.matchMode = matchMode;
	}
	/** the owner of this node */
	private DocumentNode owner;
	/**
	 * @return the owner
	 */
	public DocumentNode getOwner()
	{
		return owner;
	}
	/**
	 * @param owner the owner to set
	 */
	public void setOwner( DocumentNode owner )
	{
		this.owner = owner;
	}
	/**
	 * @return the skipped
	 */
	public boolean isSkipped()
	{
		return skipped;
	}
	/**
	 * @param skipped the skipped to set
	 */
	public void setSkipped( boolean skipped )
	{
		this.skipped = skipped;
	}
	/**
	 * resolves a path relative to this DocumentNode against the given token list.
	 * The path is set of succussive tokens also representing fields
	 * @param path a list of tokens identifying successive fields
	 * @param offset the offset within the token list of the first token to
	 * resolve
	 * @return
	 */
	public DocumentNode resolveFrom( List path, int offset )
	{
		return( this.resolvePath( path, offset, path.size() ) );
	}
	/**
	 * resolves only a portion of a path, starting from a given starting node.
	 * The path is set of succussive tokens also representing fields
	 * @param path a list of tokens
	 * @param offset the starting offset to index the token list
	 * @param length the number of tokens to use from the token list
	 * @return
	 */
	public DocumentNode resolvePath( List path, int offset, int length )
	{
		// The tokens are nodes, and each must match by both name and type. Only Database and
		// ArrayField can be descended. A null path, or an offset at or past the end, returns this
		// node.
		DocumentNode start = this, n;
		
		if( path == null )
		{
			return( start );
		}
		n = start;
		//-----------------------------------------------------------------
		int requested_length = Math.min( path.size(), length );
		
		for( int i = offset; i < requested_length; i++ )
		{
			DocumentNode step = ( DocumentNode )path.get( i );
			
			if( n instanceof Database )
			{
				n = n.getChild( step.name );
			}
			else if( n instanceof ArrayField )
			{
				n = ( ( ArrayField )n ).getElement( step.name );
			}
			else
			{
				n = null;
			}
			if( ( n == null ) || ( n.getType() != step.type ) )
			{
				return( null );
			}
		}
		//-----------------------------------------------------------------
		return( n );
	}
	/**
	 * resolves a path relative to this DocumentNode against the given token list.
	 * @param path a list of tokens
	 * @return
	 */
	public DocumentNode resolvePathSegments( List path )
	{
		// An empty path resolves to this node.
		if( path.isEmpty() )
		{
			return( this );
		}
		DocumentNode n = this;
		//-----------------------------------------------------------------
		for( int i = 0; i < path.size(); i++ )
		{
			String step = ( String )path.get( i );
			
			// Tokens equal to ANY_NAME leave the current node unchanged, so "a.$.b" resolves like
			// "a.b".
			if( !step.equals( ANY_NAME ) )
			{
				if( n instanceof Database )
				{
					n = n.getChild( step );
				}
				else if( n instanceof ArrayField )
				{
					n = ( ( ArrayField )n ).getElement( step );
				}
				else
				{
					n = null;
				}
				if( n == null )
				{
					return( null );
				}
			}
		}
		//-----------------------------------------------------------------
		return( n );
	}
	/**
	 * resolves a path relative to this DocumentNode against the given dot delimited path.
	 * @param path a list of tokens
	 * @return
	 */
	public DocumentNode resolve( String path )
	{
		if( path == null )
		{
			return( null );
		}
		// The path is split on literal dots, so a name that contains a dot cannot be reached this
		// way.
		return( this.resolvePathSegments( java.util.Arrays.asList( path.split( "\\." ) ) ) );
	}
	/**
	 * resolves a path relative to this DocumentNode against the given dot delimited path.
	 * @param path a list of tokens
	 * @return
	 */
	public Object resolveValue( String path )
	{
		if( path == null )
		{
			return( null );
		}
		// A null result means either that no node was found or that the node's value is null.
		DocumentNode n = this.resolvePathSegments( java.util.Arrays.asList( path.split( "\\." ) ) );
		
		if( n == null )
		{
			return( null );
		}
		return( n.getValue() );
	}
	/**
	 * @return
	 */
	public DocumentNode getOneSideTop()
	{
		DocumentNode n;
		
		// Only modes in ONE_SIDE_ONLY qualify. Climbs while the parent has the same mode and
		// returns the highest node in that run; otherwise returns null.
		if( ( this.matchMode != null ) && ( DiffSide.ONE_SIDE_ONLY.contains( this.matchMode ) ) ) 
		{
			n = this;
			while( ( n.parent != null ) && this.matchMode.equals( n.parent.matchMode ) )
			{
				n = n.parent;
			}
		}
		else
		{
			n = null;
		}
		return( n );
	}
	/**
	 * 
	 * @param that
	 * @return
	 */
	public boolean valueEquals( DocumentNode that )
	{
		// Pattern has no value equality, so patterns are compared by flags and source text. byte[]
		// is compared by content. Only this.value's type selects the branch.
		if( that == null )
		{
			return( false );
		}
		else if( this.value instanceof Pattern )
		{
			if( that.value instanceof Pattern )
			{
				Pattern thisPattern = ( Pattern )this.value;
				Pattern thatPattern = ( Pattern )that.value;
								
				return( ( thisPattern.flags() == thatPattern.flags() )
					&& ( thisPattern.pattern().equals( thatPattern.pattern() ) ) );
			}
			else
			{
				return( false );
			}
		}
		else if( this.value instanceof byte[] )
		{
			if( that.value instanceof byte[] )
			{
				return( Arrays.equals( ( byte[] )this.value, ( byte[] )that.value ) );
			}
			else
			{
				return( false );
			}
		}
		//-------------------------------------------------------------
		return( Objects.equals( this.value, that.value ) );
	}
	/**
	 * @return
	 */
	public boolean isEmpty()
	{
	    // Empty means null, "", a zero-length Object[] or an empty Collection. Primitive arrays
	    // such as byte[] are not Object[] and always count as non-empty.
	    if( this.value == null )
	    {
	        return( true );
	    }
	    if( this.value instanceof String )
	    {
	        return( ( ( String )this.value ).isEmpty() );
	    }
	    if( this.value instanceof Object[] )
	    {
	        return( ( ( Object[] )this.value ).length == 0 );
	    }
	    if( this.value instanceof Collection )
	    {
	        return( ( ( Collection )this.value ).isEmpty() );
	    }
	    return( false );
	}
	/**
	 * @return
	 */
	public final boolean hasValue()
	{
	    return( !this.isEmpty() );
	}
	/**
	 * @return
	 */
	@Override
	public String toString()
	{
	    return( this.value == null? "null": this.value.toString() );
	}
	/**
	 * returns the child nodes; a plain node has none, so the list is empty
	 * @return
	 */
	public List<DocumentNode> getChildren()
	{
		return Lists.newArrayList();
	}
	/**
	 * returns the descendants of this node as a list
	 * @return
	 */
	public List getDescendants()
	{
		// Pre-order traversal puts this node first, followed by its descendants depth-first.
		NodeTraverser traverser = new NodeTraverser( this );
		
		return( Lists.newArrayList( traverser.preOrderTraversal( this ) ) );
	}
	/**
	 * returns the terminal descendants of this node as a list
	 * @return a List of DocumentNode
	 */
	public List getLeaves()
	{
		// Leaf status comes from the type, not from children. A container type with no children
		// therefore contributes nothing.
		List l = new ArrayList();
		
		if( !this.isLeaf() )
		{
			for( DocumentNode c: ( List< DocumentNode > )this.getChildren() )
			{
				l.addAll( c.getLeaves() );
			}
		}
		else
		{
			l.add( this );
		}
		
		return( l );
	}
	/**
	 * 
	 * @return true if this DocumentNode is a root node. 
	 */
	public boolean isRoot()
	{
		// Compares by identity with the root pointer.
		return( this.getRoot() == this );
	}
	/**
	 * returns true if this field is a terminal field which does not contain
	 * nested fields, but holds an actual data value.
	 * @return
	 */
	public boolean isLeaf()
	{
		return( !this.getType().equals( FieldType.DOCUMENT )
			&& !this.getType().equals( FieldType.ARRAY )
			&& !this.getType().equals( FieldType.OBJECT ) );

	}
	/** 
	 * returns true if this JSON document tree contains a node matching the
	 * target string, case-sensitive or not
	 * @param target
	 * @return
	 */
	public boolean containsText( String target, boolean caseSensitive )
	{
		// Searches the whole formatted JSON, so keys and punctuation can also match. Any
		// formatting exception yields false.
		if( !caseSensitive )
		{
			target = target.toLowerCase();
		}
		JsonFormatter f = new JsonFormatter();
		
		try
		{
			String json = f.format( this );
			
			if( !caseSensitive )
			{
				json = json.toLowerCase();
			}
			return( json.contains( target ) );
		}
		catch( Exception x )
		{
			return( false );
		}
	}
	/** 
	 * returns true if this JSON document tree matches the given target
	 * regular expression, case-sensitive or not.  The expression will be 
	 * searched for anywhere within this JSON object.
	 * @param target
	 * @return
	 */
	public boolean matchesText( String target, boolean caseSensitive )
	{
		// An invalid expression throws PatternSyntaxException here, outside the try.
		// CASE_INSENSITIVE alone folds only ASCII letters.
		Pattern pattern;
		
		if( caseSensitive )
		{
			pattern = Pattern.compile( target );
		}
		else
		{
			pattern = Pattern.compile( target, Pattern.CASE_INSENSITIVE ); 
		}
		JsonFormatter f = new JsonFormatter();
		
		try
		{
			String json = f.format( this );

			return( pattern.matcher( json ).find() );
		}
		catch( Exception x )
		{
			return( false );
		}
	}
	/** make a copy of this object's name, type and value only */
	public DocumentNode copy()
	{
        // Shallow copy: the value object is shared. Parent, root, attributes and flags are not
        // copied.
        DocumentNode n = new DocumentNode( this.name, this.type );
		
		n.value = this.value;
		
		return( n );
	}
	/** the comparison state of this node; the same as getMatchMode */
	public DiffSide getDiffSide()
	{
		return( this.matchMode );
	}
	public DiffSide getSide()
	{
		return( this.matchMode );
	}
	/** the node this one is matched with on the other side of a comparison (see setOwner) */
	public DocumentNode getCounterpart()
	{
		return( this.owner );
	}
	/** the dotted path of this node, by which field lists and ignore rules name it */
	public String getKey()
	{
		return( this.getPath() );
	}
	public FieldType getFieldType()
	{
		return( this.type );
	}
	public FieldType getValueType()
	{
		return( this.type );
	}
	public void setIntValue( int value )
	{
		this.value = Integer.valueOf( value );
	}
	public void setRoot( Collection2 root )
	{
		this.root = root;
	}
	/** resolves a dotted path below this node, or null */
	public DocumentNode getByPath( String path )
	{
		return( this.resolve( path ) );
	}
	public DocumentNode getChildByName( String name )
	{
		return( this.getChild( name ) );
	}
	public int getChildCount()
	{
		return( this.childCount() );
	}
	public DocumentNode getFirstChild()
	{
		List< DocumentNode > c = this.getChildren();

		return( c.isEmpty()? null: c.get( 0 ) );
	}
	/** an attribute stored with putAttribute under the given class */
	public Optional getAnnotation( Class annotationClass )
	{
		return( this.getAttribute( annotationClass ) );
	}
	/** the document (Collection2) that holds this node, or this node if it is one */
	public Collection2 getDocument()
	{
		DocumentNode n = this;

		while( n != null )
		{
			if( n instanceof Collection2 )
			{
				return( ( Collection2 )n );
			}
			n = n.parent;
		}
		return( this.root );
	}
	public Collection2 getDocumentRoot()
	{
		return( this.getDocument() );
	}
	/** the nearest enclosing array of this node within its document, or null */
	public ArrayField getArrayContainer()
	{
		DocumentNode p = this.parent;

		while( ( p != null ) && !( p instanceof Collection2 ) )
		{
			if( p instanceof ArrayField )
			{
				return( ( ArrayField )p );
			}
			p = p.parent;
		}
		return( null );
	}
	/** the path of the enclosing array followed by the positional "$", or null outside arrays */
	public String getPositionalIndicator()
	{
		ArrayField a = this.getArrayContainer();

		return( a == null? null: a.getPath() + "." + ANY_NAME );
	}
	/** the _id node of the document holding this node, or null when the _id is not loaded */
	public DocumentNode getIdField()
	{
		Collection2 d = this.getDocument();

		return( d == null? null: d.getIdNode() );
	}
	/** the _id value of the document holding this node, or null when there is none */
	public Object getIdValue()
	{
		DocumentNode id = this.getIdField();

		return( id == null? null: id.getValue() );
	}
	/**
	 * The _id of the document holding this node as a value for a query filter; embedded documents
	 * and arrays become Document and List.
	 */
	public Object toValue( JsonFormatter json )
	{
		DocumentNode id = this.getIdField();

		return( id == null? null: toBson( id ) );
	}
	/** this node's content as a value for the driver: Document, List or the plain value */
	public Object toDocument( JsonFormatter json )
	{
		return( toBson( this ) );
	}
	static Object toBson( DocumentNode n )
	{
		if( n instanceof ArrayField )
		{
			List l = new ArrayList();

			for( DocumentNode e: ( ( ArrayField )n ).getElements() )
			{
				l.add( toBson( e ) );
			}
			return( l );
		}
		if( n instanceof Database )
		{
			org.bson.Document d = new org.bson.Document();

			for( DocumentNode c: ( List< DocumentNode > )n.getChildren() )
			{
				d.append( c.getName(), toBson( c ) );
			}
			return( d );
		}
		return( n.getValue() );
	}
	/** true for the _id field of a document */
	public boolean isIdField()
	{
		return( ( this.parent instanceof Collection2 ) && this.name.equals( ( ( Collection2 )this.parent ).getKey() ) );
	}
	/** true for a field directly under its document */
	public boolean isPrimary()
	{
		return( this.parent instanceof Collection2 );
	}
	public boolean isTopLevel()
	{
		return( this.isPrimary() );
	}
	public boolean isArray()
	{
		return( ( this instanceof ArrayField ) || ( this.type == FieldType.ARRAY ) );
	}
	public boolean isArrayElement()
	{
		return( this.parent instanceof ArrayField );
	}
	/** true when this node's name is an index into its parent array */
	public boolean isArrayIndex()
	{
		return( this.isArrayElement() );
	}
	public boolean isDocument()
	{
		return( ( this.type == FieldType.DOCUMENT ) || ( this.type == FieldType.OBJECT ) );
	}
	public boolean isDescendantOf( DocumentNode ancestor )
	{
		return( this.hasAncestor( ancestor ) );
	}
	/**
	 * getDeclaredField makes a missing field fail with NoSuchFieldException. The error is logged,
	 * and every alias after the failing line is skipped.
	 */
	public static void registerConverters( XStream x )
	{
		x.aliasType( "t3.utils.document.h", DocumentNode.class );

		try
		{
			x.aliasField( "bgh", DocumentNode.class, DocumentNode.class.getDeclaredField( "ANY_NAME" ).getName() );
			x.aliasField( "bgi", DocumentNode.class, DocumentNode.class.getDeclaredField( "attributes" ).getName() );
			x.aliasField( "bgj", DocumentNode.class, DocumentNode.class.getDeclaredField( "root" ).getName() );
			x.aliasField( "bgk", DocumentNode.class, DocumentNode.class.getDeclaredField( "parent" ).getName() );
			x.aliasField( "bgl", DocumentNode.class, DocumentNode.class.getDeclaredField( "marked" ).getName() );
			x.aliasField( "wB", DocumentNode.class, DocumentNode.class.getDeclaredField( "optional" ).getName() );
			x.aliasField( "bgm", DocumentNode.class, DocumentNode.class.getDeclaredField( "label" ).getName() );
			x.aliasField( "bgn", DocumentNode.class, DocumentNode.class.getDeclaredField( "context" ).getName() );
			x.aliasField( "bgo", DocumentNode.class, DocumentNode.class.getDeclaredField( "matchMode" ).getName() );
			x.aliasField( "bgp", DocumentNode.class, DocumentNode.class.getDeclaredField( "schema" ).getName() );
			x.aliasField( "bgq", DocumentNode.class, DocumentNode.class.getDeclaredField( "skipped" ).getName() );
			x.aliasField( "bgr", DocumentNode.class, DocumentNode.class.getDeclaredField( "owner" ).getName() );
			x.aliasField( "bhj", DocumentNode.class, DocumentNode.class.getDeclaredField( "ANY_NAME" ).getName() );
			x.aliasField( "bhk", DocumentNode.class, DocumentNode.class.getDeclaredField( "attributes" ).getName() );
			x.aliasField( "bhl", DocumentNode.class, DocumentNode.class.getDeclaredField( "root" ).getName() );
			x.aliasField( "bhm", DocumentNode.class, DocumentNode.class.getDeclaredField( "parent" ).getName() );
			x.aliasField( "bhn", DocumentNode.class, DocumentNode.class.getDeclaredField( "marked" ).getName() );
			x.aliasField( "wQ", DocumentNode.class, DocumentNode.class.getDeclaredField( "optional" ).getName() );
			x.aliasField( "bho", DocumentNode.class, DocumentNode.class.getDeclaredField( "label" ).getName() );
			x.aliasField( "bhp", DocumentNode.class, DocumentNode.class.getDeclaredField( "context" ).getName() );
			x.aliasField( "bhq", DocumentNode.class, DocumentNode.class.getDeclaredField( "matchMode" ).getName() );
			x.aliasField( "bhr", DocumentNode.class, DocumentNode.class.getDeclaredField( "schema" ).getName() );
			x.aliasField( "bhs", DocumentNode.class, DocumentNode.class.getDeclaredField( "skipped" ).getName() );
			x.aliasField( "bht", DocumentNode.class, DocumentNode.class.getDeclaredField( "owner" ).getName() );
			x.aliasField( "bhL", DocumentNode.class, DocumentNode.class.getDeclaredField( "ANY_NAME" ).getName() );
			x.aliasField( "bhM", DocumentNode.class, DocumentNode.class.getDeclaredField( "attributes" ).getName() );
			x.aliasField( "bhN", DocumentNode.class, DocumentNode.class.getDeclaredField( "root" ).getName() );
			x.aliasField( "bhO", DocumentNode.class, DocumentNode.class.getDeclaredField( "parent" ).getName() );
			x.aliasField( "bhP", DocumentNode.class, DocumentNode.class.getDeclaredField( "marked" ).getName() );
			x.aliasField( "wR", DocumentNode.class, DocumentNode.class.getDeclaredField( "optional" ).getName() );
			x.aliasField( "bhQ", DocumentNode.class, DocumentNode.class.getDeclaredField( "label" ).getName() );
			x.aliasField( "bhR", DocumentNode.class, DocumentNode.class.getDeclaredField( "context" ).getName() );
			x.aliasField( "bhS", DocumentNode.class, DocumentNode.class.getDeclaredField( "matchMode" ).getName() );
			x.aliasField( "bhT", DocumentNode.class, DocumentNode.class.getDeclaredField( "schema" ).getName() );
			x.aliasField( "bhU", DocumentNode.class, DocumentNode.class.getDeclaredField( "skipped" ).getName() );
			x.aliasField( "bhV", DocumentNode.class, DocumentNode.class.getDeclaredField( "owner" ).getName() );
		}
		catch( NoSuchFieldException x2 )
		{
			Logger.error( x2, "Field not found" );
		}
	}
}
