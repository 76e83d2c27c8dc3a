package app.utils.document;

/**
 * The BSON type of a document field, with its display name and the numeric id MongoDB uses for it
 * in $type queries.
 */
public enum FieldType
{
	NUMBER( "Double", 1, true ),
	STRING( "String", 2, true ),
	OBJECT( "Object", 3, true ),
	DOCUMENT( "Document", 3, false ),
	DBREF( "DBRef", 3, false ),
	ARRAY( "Array", 4, true ),
	ARRAY_DOCUMENT( "Array Document", 4, false ),
	BINARY( "Binary", 5, true ),
	UNDEFINED( "Undefined", 6, false ),
	OBJECT_ID( "ObjectId", 7, true ),
	BOOLEAN( "Boolean", 8, true ),
	DATE( "Date", 9, true ),
	NULL( "Null", 10, true ),
	REGEX( "Regular Expression", 11, true ),
	CODE( "JavaScript", 13, true ),
	SYMBOL( "Symbol", 14, false ),
	CODE_WITH_SCOPE( "JavaScript with scope", 15, false ),
	NUMBER_INT( "Int32", 16, true ),
	TIMESTAMP( "Timestamp", 17, true ),
	NUMBER_LONG( "Int64", 18, true ),
	NUMBER_DECIMAL( "Decimal128", 19, true ),
	MIN_KEY( "MinKey", -1, false ),
	MAX_KEY( "MaxKey", 127, false ),
	MIXED( "Mixed", 0, false ),
	UNKNOWN( "Unknown", 0, false );

	private final String description;
	private final int mongoTypeId;
	/** whether users pick a colour for this type in the view preferences */
	private final boolean selectable;

	FieldType( String description, int mongoTypeId, boolean selectable )
	{
		this.description = description;
		this.mongoTypeId = mongoTypeId;
		this.selectable = selectable;
	}

	public String getDescription()
	{
		return( this.description );
	}

	public int getMongoTypeId()
	{
		return( this.mongoTypeId );
	}

	/**
	 * The first type with the given $type id; an id no type carries gives UNKNOWN.
	 */
	public static FieldType fromMongoTypeId( int id )
	{
		for( FieldType t: values() )
		{
			if( t.mongoTypeId == id && t != MIXED )
			{
				return( t );
			}
		}
		return( UNKNOWN );
	}

	/**
	 * Reads back a description written by getDescription (or a constant name); anything else
	 * gives UNKNOWN.
	 */
	public static FieldType fromString( String s )
	{
		for( FieldType t: values() )
		{
			if( t.description.equalsIgnoreCase( s ) || t.name().equalsIgnoreCase( s ) )
			{
				return( t );
			}
		}
		return( UNKNOWN );
	}

	/** the types shown to the user for per-type colours */
	public static FieldType[] getSelectableTypes()
	{
		return( java.util.Arrays.stream( values() ).filter( t -> t.selectable ).toArray( FieldType[]::new ) );
	}
}
