/*
 * Describes the AI helper's data sources for export by reading the composite's connection and
 * selectedCollections directly. Each getter recomputes from the composite's current state, so
 * later changes to the selection show up on the next call.
 */
package t3.eldanex.gui.aihelp;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.export.ContentPiece;
import t3.utils.export.core.CollectionRef;

class AiHelperSourceInfo implements ContentPiece {
    final AiHelpComposite composite;

    AiHelperSourceInfo(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public String getTitle() {
        return "AI Helper Sources";
    }

    @Override
    public String getConnectionName() {
        if (composite.connection != null) {
            return composite.connection.getConnection().getName();
        }
        return null;
    }

    @Override
    public String getDatabaseName() {
        // Only the first collection is used. CollectionSelectDialog allows a selection only when
        // all collections share one database, so the first stands for the whole set.
        if (composite.selectedCollections.isEmpty()) {
            return null;
        }
        return composite.selectedCollections.get(0).databaseName();
    }

    @Override
    public String getCollectionNames() {
        if (composite.selectedCollections.isEmpty()) {
            return null;
        }

        // Names are joined with a comma and space; for example, collections "orders" and "users"
        // give "orders, users".
        StringBuilder sb = new StringBuilder();
        boolean second = false;
        for (CollectionRef p : composite.selectedCollections) {
            if (second) {
                sb.append(", ");
            }
            second = true;
            sb.append(p.collectionName());

        }
        return sb.toString();
    }

    @Override
    public String getMissingSourceMessage() {
        // A message is reported only when no connection is set; otherwise the source counts as
        // present.
        if (composite.connection == null) {
            return "Select source collections";
        }
        return null;
    }

    @Override
    public boolean isReadOnly() {
        if (composite.connection != null) {
            // Read-only only when the edition has the read-only lock feature and the connection
            // itself is flagged read-only; with no connection it is false.
            return AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && composite.connection.getConnection().isReadOnly();
        }
        return false;
    }
}
