package eldanex.gui;

/**
 * Builds the MenuState for a tab that offers no tab-specific menu actions: every flag stays off,
 * so MainMenuBuilder.applyState disables those actions.
 */
class MenuStateBuilder {

    MenuState build() {
        return new MenuState();
    }
}
