package eldanex.gui;

/**
 * Builds the MenuState for a tab that offers no tab-specific menu actions: the actions that open
 * a tab for the tree's selection (collection tab, aggregation editor, IntelliShell, map-reduce)
 * stay on, as when the menu is built, since each asks for a fitting selection itself; every other
 * flag stays off, so MainMenuBuilder.applyState disables those actions.
 */
class MenuStateBuilder {

    MenuState build() {
        MenuState state = new MenuState();
        state.canOpenCollectionTab = state.canOpenAggregationEditor = state.canOpenIntelliShell = state.canOpenMapReduce = true;
        return state;
    }
}
