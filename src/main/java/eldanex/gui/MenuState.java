package eldanex.gui;

/**
 * Which main-menu actions the focused tab or selection allows; MainMenuBuilder.applyState enables
 * the menu items from it. Every flag is off by default; MenuStateBuilder turns the open actions
 * on.
 */
public class MenuState {
    public boolean canOpenCollectionTab;
    public boolean canOpenAggregationEditor;
    public boolean canOpenIntelliShell;
    public boolean canOpenMapReduce;
    public boolean canShowVisualQueryBuilder;
    public boolean canRefreshView;
    public boolean hasHistory;
    public boolean hasQueryHistory;
    public boolean fileTabActive;
    public boolean queryTabActive;
    public boolean scriptTabActive;
    public boolean taskTabActive;
    public boolean queryLoadable;
    public boolean scriptLoadable;
    public boolean viewModesAvailable;
}
