/*
 * A DatabaseSelection subtype with no added behaviour; its own class keeps it unequal to other
 * selection kinds.
 */
package t3.utils.export.model;

import java.util.UUID;

public class PlainSelection extends DatabaseSelection {
    public PlainSelection( UUID connectionId, String databaseName, String selectionName )
    {
        super( connectionId, databaseName, selectionName );
    }

}
