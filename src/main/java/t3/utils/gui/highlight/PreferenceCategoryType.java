/*
 * Fixed set of preference categories, each with a name and display text. The enum itself is flat
 * despite its indentation; the tree is built in PreferencesBuilder.
 */
package t3.utils.gui.highlight;

public enum PreferenceCategoryType implements Category {
    PROFILE_AND_LICENSE("Profile and license"),
    
    /**
     * The only constant given an explicit display string, and that string equals its name.
     */
    APPEARANCE_AND_BEHAVIOR(
        "Appearance and behavior",
        "Appearance and behavior"
    ),
        APPEARANCE("Appearance"),
        NOTIFICATIONS("Notifications"),
        COLORS("Colors"),
            JSON_VIEW_EDITORS("JSON view/Editors"),
            TABLE_VIEW("Table view"),
            TREE_VIEW("Tree view"),
        
    TOOLS("Tools"),
        INTELLISHELL("IntelliShell"),
        BEHAVIOR("Behavior"),
        AIHELPER("AI Helper"),
        EXPORT("Export"),
        VISUAL_QUERY_BUILDER("Visual query builder"),
        MIGRATION("Migration"),
        
    EXTERNAL_TOOLS("External tools"),
        MONGODB_TOOLS("MongoDB tools"),
        JDBC_DRIVERS("JDBC drivers"),
        TEAM_SHARING("Team Sharing"),
    
    COLLECTION_HISTORY("Collection history"),
    BACKGROUND_OPERATIONS("Background operations"),
    KEYMAP("Keymap"),
    ONLINE("Online"),
    
    ADVANCED_SETTINGS("Advanced settings"),
        NETWORK("Network"),
        SECURITY("Security"),
        LEGACY_UUID("Legacy UUID");
    
    /**
     * The name is used lower-cased as the search key, as link text, and as the value
     * PreferencesBuilder and SectionPage compare against.
     */
    private final String categoryName;
    private final String displayString;

    /**
     * The one-argument form uses the name as display text too.
     */
    private PreferenceCategoryType(String name) {
        this.categoryName = name;
        this.displayString = name;
    }
    
    private PreferenceCategoryType(String name, String displayString) {
        this.categoryName = name;
        this.displayString = displayString;
    }
    
    @Override
    public String getCategoryName() { return categoryName; }
    
    @Override
    public String getDisplayString() { return displayString; }
    
}
