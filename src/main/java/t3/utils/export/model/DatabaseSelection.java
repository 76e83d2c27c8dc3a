/*
 * A selection is identified by connection id, database name and selection name. It renders as a
 * plain or styled "connection > database > name" path and round-trips through a map. The
 * connection is looked up through ConnectionRegistry on each call, so a deleted connection shows
 * as "Connection no longer exists". equals and hashCode use all three fields and the exact class.
 */
package t3.utils.export.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.CollectionNames;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ConnectionRegistry;

public class DatabaseSelection
{
	protected UUID connectionId;
	protected String databaseName;
	protected String selectionName;
	
	public DatabaseSelection( UUID connectionId, String databaseName, String selectionName )
	{
		this.connectionId = connectionId;
		this.databaseName = databaseName;
		this.selectionName = selectionName;
	}
	
	public String getConnectionName()
	{
		String name;
		// The registry lookup runs twice on the found path, once for the null check and once for
		// the display string.
		if ( getConnection() == null )
		{
			name = "Connection no longer exists";
		}
		else
		{
			name = getConnection().getDisplayString();
		}
		return name;
	}

	/**
	 * Both segments are always appended here, whether or not the connection or the names exist;
	 * CollectionNames styles them using the connection.
	 */
	public StyledString getStyledPath() {
		StyledString styledPath = new StyledString( getConnectionName() );

		styledPath.append( " > " );
		styledPath.append( CollectionNames.styledVariables( getConnection(), databaseName ) );

		styledPath.append( " > " );
		styledPath.append( CollectionNames.styledPath( getConnection(), databaseName, selectionName ) );
		return styledPath;
	}

	public String getPathString()
	{
		String name;
		if ( getConnection() == null )
		{
			name = "Connection no longer exists";
		}
		else
		{
			name = getConnection().getDisplayString();
		}
		// String concatenation turns a null name into the text "null". Example: "local > shop >
		// orders".
		return  name + " > " + databaseName + " > " + selectionName;
	}

	public String getDisplayString()
	{
		return getPathString();
	}

	public UUID getConnectionId()
	{
		return connectionId;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public String getSelectionName()
	{
		return selectionName;
	}

	public MongoConnectionInfo getConnection()
	{
		return ConnectionRegistry.getInstance().getConnection( connectionId );
	}
	
	public Map toMap()
	{
		Map map = new HashMap();
		
		// connectionId must be non-null because toString is called on it. All three keys are
		// always written, with the name under "selectionName".
		map.put( "connectionId" , connectionId.toString() );
		map.put( "databaseName", databaseName );
		map.put( "selectionName", selectionName );
		
		return map;
	}
	
	/**
	 * This is the inverse of toMap and always yields the base class, never a subclass.
	 */
	public static DatabaseSelection fromMap( Map map )
	{
		UUID uuid = UUID.fromString( (String) map.get( "connectionId" ) );
		String databaseName = (String) map.get( "databaseName" );
		String selectionName = (String) map.get( "selectionName" );
		
		return new DatabaseSelection( uuid, databaseName, selectionName );
	}
	
	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		// Comparing classes means a CollectionSelection never equals a DatabaseSelection with the
		// same three values.
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}
		DatabaseSelection selection = (DatabaseSelection) o;
		return Objects.equals( connectionId, selection.connectionId ) &&
				Objects.equals( databaseName, selection.databaseName ) &&
				Objects.equals( selectionName, selection.selectionName );
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash( connectionId, databaseName, selectionName );
	}
}
