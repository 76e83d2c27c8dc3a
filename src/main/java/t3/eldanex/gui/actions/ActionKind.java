/*
 * Lists the kinds of saved item the actions work with, each carrying the label and icon shown for
 * it, and maps an item kind to one of these entries. The mapping checks a fixed order of feature
 * types and falls back to collection queries.
 */
package t3.eldanex.gui.actions;

import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.bookmark.AllRolesListener;
import t3.eldanex.gui.editor.ServerTarget;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.items.ItemKind;
import t3.utils.gui.icons.IconName;

public enum ActionKind {
    COLLECTION("Collection query", IconName.LargeQueryBookmark),
    SCRIPT("IntelliShell script", IconName.GlobalToolBarIntelliShell),
    SQL("SQL query", IconName.LargeSQLBookmark),
    AGGREGATION("Aggregation query", IconName.GlobalToolBarAggregation),
    FOLDER("Query folder", IconName.ResourceInfoPaneFolder),
    LOCAL_FOLDER("Local Resource", IconName.LocalFolderBig),
    SHARED_FOLDER("Shared folder", IconName.TeamSharingFolderBig);

    public static ActionKind DEFAULT = COLLECTION;

    private String description;
    private IconName iconType;

    ActionKind(String description, IconName iconType) {
        this.description = description;
        this.iconType = iconType;
    }

    public String getDescription(){
        return description;
    }

    public IconName getIconType(){
        return this.iconType;
    }

    /**
     * Checks run in order and the first feature type equal to itemType wins. Any kind matching
     * none of the four gives COLLECTION, and LOCAL_FOLDER or SHARED_FOLDER are never returned
     * here.
     */
    public static ActionKind fromAbstractHistoryItemType(ItemKind itemType){
        if(AllRolesListener.getFeatureType().equals(itemType)){
            return FOLDER;
        }
        if(AggregationHistoryItem.getFeatureType().equals(itemType)){
            return AGGREGATION;
        }
        if(SqlBookmark.getFeatureType().equals(itemType)){
            return SQL;
        }

        if(ServerTarget.getFeatureType().equals(itemType)) {
            return SCRIPT;
        }

        return COLLECTION;
    }
}
