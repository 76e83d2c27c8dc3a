package app.utils.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.utils.connman.Connection2;

/**
 * One page of documents shown in a documents view, with the collection they were read from and
 * the name the view shows for them.
 */
public class DocumentList
{
	private final List< Collection2 > documents = new ArrayList<>();
	private final String collectionName;
	/** the connection/database/collection key of the source, or null for a detached list */
	private final String sourceKey;
	private String name;
	private String title;
	private boolean visible = true;

	public DocumentList( String collectionName, String sourceKey )
	{
		this.collectionName = collectionName;
		this.sourceKey = sourceKey;
		this.name = collectionName == null? "": collectionName;
	}

	/** an empty list for documents read from the given collection */
	public static DocumentList create( Connection2 connection, String databaseName, String collectionName )
	{
		String key = connection == null? null: Connection2.collectionKey( connection, databaseName, collectionName );

		return( new DocumentList( collectionName, key ) );
	}

	/** a new empty list that belongs to no collection */
	public static DocumentList emptyList()
	{
		return( new DocumentList( null, null ) );
	}

	public void add( Collection2 document )
	{
		this.documents.add( document );
	}

	public void addAll( List< Collection2 > documents )
	{
		this.documents.addAll( documents );
	}

	public boolean remove( Collection2 document )
	{
		return( this.documents.remove( document ) );
	}

	public void set( int index, Collection2 document )
	{
		this.documents.set( index, document );
	}

	public int indexOf( Collection2 document )
	{
		return( this.documents.indexOf( document ) );
	}

	public Collection2 getItem( int index )
	{
		return( this.documents.get( index ) );
	}

	public Collection2 getDocument( int index )
	{
		return( this.getItem( index ) );
	}

	public List< Collection2 > getDocuments()
	{
		return( this.documents );
	}

	public int size()
	{
		return( this.documents.size() );
	}

	public Optional< String > getCollectionName()
	{
		return( Optional.ofNullable( this.collectionName ) );
	}

	public Optional< String > getSourceKey()
	{
		return( Optional.ofNullable( this.sourceKey ) );
	}

	public String getName()
	{
		return( this.name );
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}
}
