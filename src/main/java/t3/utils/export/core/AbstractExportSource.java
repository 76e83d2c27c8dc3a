/*
 * Export data sources that know a connection id, database and collection build on this base class,
 * which turns those values into a map for storage and into plain and styled path labels. Each
 * label looks up the connection again through ConnectionManager by its id, so labels follow the
 * connection's current state and show "Not Connected" when no connection is found. Subclasses
 * supply the query through getQueryString and may override the styling hooks and the type flags.
 * createSource rebuilds a concrete source from a map, choosing the subclass by export source type.
 */
package t3.utils.export.core;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ConnectionManager;

public abstract class AbstractExportSource implements ExportDataSource, ExportSourceInfo
{
	private final UUID connectionId;
	private final String databaseName;
	private final String collectionName;
	
	/**
	 * The same separator joins the segments in both the plain and the styled path.
	 */
	protected final String separator = " > ";
	
	public AbstractExportSource( UUID connectionId, String databaseName, String collectionName )
	{
		this.connectionId = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}
	
	/**
	 * Defaults to false; only subclasses can change it, and isReadOnly reports it.
	 */
	protected boolean readOnly = false;
	
	@Override
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	@Override
	public Map toMap()
	{
		// Keys are left out when their field is null, so a reader must cope with absent keys, but
		// queryString is always written. Example: no connection id, database "shop", collection
		// "orders" and no query give {databaseName=shop, collectionName=orders, queryString=""}.
		Map map = new HashMap();
		
		if ( connectionId != null )
		{
			map.put( "connectionId" , connectionId.toString() );
		}
		


        if ( databaseName != null )
		{
			map.put( "databaseName" , databaseName );
		}
		
		if ( collectionName != null )
		{
			map.put( "collectionName" , collectionName );
		}
	
		map.put( "queryString", Strings.nullToEmpty( getQueryString()) );
		
		return map;
	}

	/**
	 * There are three outcomes: no id gives "", an id with no registered connection gives "Not
	 * Connected", and otherwise the connection's display string.
	 */
	private String getConnectionName()
	{
		if ( connectionId != null )
		{
			String connectionName;
			if ( getConnection() == null )
			{
				connectionName = "Not Connected";
			}
			else
			{
				connectionName = getConnection().getDisplayString();
			}
			
			return connectionName;
		}
		else
		{
			return "";
		}
	}

	@Override
	public String getPathString()
	{
		// Only when both names are null is the result empty. Example: connection "local", database
		// "shop", collection "orders" gives "local > shop > orders".
		if ( databaseName == null && collectionName == null )
		{
			return "";
		}
		else
		{
			return getConnectionName() + separator + databaseName + separator + collectionName;
		}
	}

	@Override
	public StyledString getStyledPath()
	{
		StyledString styledPath = new StyledString( getConnectionName() );

		StyledString styledDatabase = getStyledDatabaseName();
		StyledString styledCollection = getStyledCollectionName();

		// Segments are added only when both styled names exist; otherwise even the connection name
		// is dropped and an empty styled string comes back.
		if ( styledDatabase != null && styledCollection != null )
		{
			styledPath
					.append( separator )
					.append( styledDatabase );

			styledPath
					.append( separator )
					.append( styledCollection );

			return styledPath;
		}
		else
		{
			return new StyledString( "" );
		}
	}
	
	protected MongoConnectionInfo getConnection()
	{
		// The id is looked up on every call, and callers here treat a null result as not
		// connected.
		return (MongoConnectionInfo) ConnectionManager.getInstance().getConnection( connectionId );
	}
	
	@Override
	public UUID getConnectionId()
	{
		return connectionId;
	}
	
	@Override
	public String getDatabaseName()
	{
		return databaseName;
	}
	
	@Override
	public String getCollectionName()
	{
		return collectionName;
	}
	
	/**
	 * The map goes to the matching subclass's fromMap; any other type raises IllegalStateException
	 * naming the type.
	 */
	public static ExportDataSource createSource( ExportSourceType type, Map map )
	{
		switch ( type )
		{
			case CURSOR:
			{
				return CursorExportSource.fromMap( map );
			}
			case DOCUMENTS:
			{
				return DocumentsExportSource.fromMap( map );
			}
			case ARRAY:
			{
				return ArraySource.fromMap( map );
			}
			default:
			{
				throw new IllegalStateException( "Not supported Export source type: " + type.name() );
			}
		}
	}
	
	/**
	 * Both type flags are false here, so only an override can report true.
	 */
	@Override
	public boolean isCursorSource()
	{
		return false;
	}
	
	@Override
	public boolean isDocumentsSource()
	{
		return false;
	}

	@Override
	public String getConnectionLabel() {
		// This returns null, not "Not Connected", when the connection is missing, unlike
		// getConnectionName.
		MongoConnectionInfo info = getConnection();

		if (info == null) {
			return null;
		}

		return info.getDisplayString();
	}

	@Override
	public String getDatabaseLabel() {
		return databaseName;
	}

	@Override
	public String getCollectionLabel() {
		return collectionName;
	}

	@Override
	public String getServerPath() {
		// Both server-path getters fall back to getFallbackLabel when the connection is missing;
		// the alternative form uses the server summary instead of the display string.
		return formatServerPath( getConnection() );
	}

	@Override
	public String getServerPathAlt() {
		return formatServerPathAlt( getConnection() );
	}

	protected String getDefaultLabel() {
		return getFallbackLabel();
	}

	@Override
	public String getDisplayPath() {
		return getPathString();
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return getStyledPath();
	}

	/**
	 * The query that selected the documents, as the user wrote it; null when there was none.
	 */
	protected String getQueryString() {
		return null;
	}

	/**
	 * A null name gives a null styled name, which makes getStyledPath return empty. The database
	 * is styled as a category and the collection as a subcategory.
	 */
	protected StyledString getStyledDatabaseName() {
		return databaseName == null ? null : TextUtils.styleText(databaseName, getCategoryStyle());
	}

	protected StyledString getStyledCollectionName() {
		return collectionName == null ? null : TextUtils.styleText(collectionName, getSubcategoryStyle());
	}

	protected static String formatServerPath(MongoConnectionInfo info) {
		return info == null ? getFallbackLabel() : info.getDisplayString();
	}

	protected static String formatServerPathAlt(MongoConnectionInfo info) {
		return info == null ? getFallbackLabel() : info.getServerSummary();
	}

	protected static String getFallbackLabel() {
		return "Not Connected";
	}


}
