/*
 * A DatabaseSelection that names a collection. It adds a test against a CollectionRef, and a map
 * reader that accepts either a "collectionName" key or the inherited "selectionName" key.
 */
package t3.utils.export.model;

import java.util.Map;
import java.util.UUID;

import t3.utils.export.core.CollectionRef;

public class CollectionSelection extends DatabaseSelection {
    public CollectionSelection(UUID connectionId, String databaseName, String selectionName )
    {
       super( connectionId, databaseName, selectionName );
    }

    /**
     * equals is called on this selection's own fields, so they must be non-null; null values on
     * the ref simply fail the match.
     */
    public boolean matches( CollectionRef collectionRef ) {
        return this.connectionId.equals( collectionRef.getConnectionId() ) &&
                this.databaseName.equals( collectionRef.getDatabaseName() ) &&
                this.selectionName.equals( collectionRef.getCollectionName() );
    }

    public static CollectionSelection fromCollectionMap( Map map )
    {
        // UUID.fromString throws when the id is missing or is not valid UUID text, so no selection
        // is built.
        UUID uuid = UUID.fromString( (String) map.get( "connectionId" ) );
        String databaseName = (String) map.get( "databaseName" );

        String selectionName;

        // Falls back to the "selectionName" key written by DatabaseSelection.toMap
        if ( map.containsKey( "collectionName" ) )
        {
            selectionName = (String) map.get( "collectionName" );
        }
        else
        {
            selectionName = (String) map.get( "selectionName" );
        }

        return new CollectionSelection( uuid, databaseName, selectionName );
    }
}
