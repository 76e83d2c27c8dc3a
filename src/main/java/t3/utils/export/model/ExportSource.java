/*
 * An export content piece wraps either a CollectionSelection or an ExportContainer; isCollection
 * tests the collection for null, so the constructor used decides every behaviour. toMap writes one
 * key, "collection" or "container", and fromMap picks the branch by whether "collection" is
 * present. Labels that only make sense for a collection return null for a container. A separate
 * ExportTarget holds a tracked flag, true by default, and a message.
 */
package t3.utils.export.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.utils.AppInfo;
import app.utils.connman.MongoConnectionInfo;
import app.utils.EditionFeature;
import t3.utils.export.ContentPiece;
import t3.utils.export.ExportContainer;

public class ExportSource implements ContentPiece
{
	private CollectionSelection collection;
	private ExportContainer container;

	/**
	 * Each instance starts enabled with no message. This state is not part of equals, hashCode or
	 * toMap, so tracking and message are lost on a map round-trip.
	 */
	private final ExportTarget state = ExportTarget.createDefault();

	public ExportSource( CollectionSelection collection )
	{
		this.collection = collection;
	}

	public ExportSource( ExportContainer container )
	{
		this.container = container;
	}

	public boolean isCollection()
	{
		return collection != null;
	}

    public 			CollectionSelection getCollection()
	{
		return collection;
	}

	public ExportContainer getContainer()
	{
		return container;
	}

	public String getType()
	{
		if ( isCollection() )
		{
			return "COLLECTION";
		}
		else
		{
			// A collection source reports "COLLECTION"; a container supplies its own type.
			return container.getType();
		}
	}

	public Map toMap()
	{
		Map map = new HashMap();

		if ( isCollection() )
		{
			map.put( "collection", collection.toMap() );
		}
		else
		{
			map.put( "container", container.toMap() );
		}

		return map;
	}

	public static ExportSource fromMap( Map map )
	{
		Object collectionMap = map.get( "collection" );

		// When the "collection" key is absent, the map must hold a "container" map.
		if ( collectionMap == null )
		{
			return new ExportSource( ExportContainer.fromMap((Map )map.get( "container" )) );
		}
		else
		{
			// fromCollectionMap also accepts the "selectionName" key that the collection's toMap
			// writes.
			return new ExportSource( CollectionSelection.fromCollectionMap( (Map) collectionMap ) );
		}
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}

		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		ExportSource that = (ExportSource) o;

		return Objects.equals( collection, that.collection ) &&
				Objects.equals( container, that.container );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( collection, container );
	}

	@Override
	public String describe() {
		// A container is described by its toString, and its styled form is that same plain text.
		return isCollection() ? collection.getPathString() : container.toString();
	}

	@Override
	public StyledString getStyledDescription() {
		return isCollection() ? collection.getStyledPath() : new StyledString( describe() );
	}

	@Override
	public String getConnectionLabel() {
		// This is null for a container. A collection whose connection is missing shows "Not
		// Connected", unlike DatabaseSelection's "Connection no longer exists".
		String connectionName = null;

		if (isCollection()) {
			MongoConnectionInfo connection = collection.getConnection();

			if ( connection == null ) {
				connectionName = "Not Connected";
			}
			else
			{
				connectionName = connection.getDisplayString();
			}
		}

		return connectionName;
	}

	@Override
	public String getDatabaseLabel() {
		return isCollection() ? collection.getDatabaseName() : null;
	}

	@Override
	public String getCollectionLabel() {
		return isCollection() ? collection.getSelectionName() : null;
	}

	@Override
	public String getServerPath() {
		// This is null for a container; otherwise the private formatters below give "Not
		// Connected" when the connection is missing.
		if (collection == null) {
			return null;
		}

		return formatServerPath( collection.getConnection() );
	}

	@Override
	public String getServerPathAlt() {
		if (collection == null) {
			return null;
		}

		return formatServerPathAlt( collection.getConnection() );
	}

	@Override
	public String getFallbackLabel() {
		return null;
	}

	@Override
	public boolean isReadOnlyLocked() {
		// A container source has no collection and is never locked.
		if ( collection == null )
		{
			return false;
		}

		// An unknown connection is treated as not locked.
		MongoConnectionInfo info = collection.getConnection();

		if ( info == null )
		{
			return false;
		}

		// A source is locked only when the edition has the read-only lock feature and the
		// connection itself is read-only.
		return AppInfo.hasFeature( EditionFeature.READ_ONLY_LOCK ) && info.isReadOnly();
	}

	/**
	 * These accessors pass through to state, and getMessage gives "" when no message is set.
	 */
	public void setTracked(final boolean tracked) {
		state.setEnabled( tracked );
	}

	public void setMessage(final String message) {
		state.setMessage( message );
	}

	public boolean isTracked() {
		return state.isEnabled();
	}

	public String getMessage() {
		return state.getMessage();
	}

	private static String formatServerPath( MongoConnectionInfo info ) {
		return info == null ? "Not Connected" : info.getDisplayString();
	}

	private static String formatServerPathAlt( MongoConnectionInfo info ) {
		return info == null ? "Not Connected" : info.getServerSummary();
	}
}
