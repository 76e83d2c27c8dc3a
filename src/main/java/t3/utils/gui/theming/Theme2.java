package t3.utils.gui.theming;

/**
 * The colour themes a user can choose in the preferences; stored in the settings by name().
 */
public enum Theme2 {
    system_theme("System default"),
    light("Light"),
    dark("Dark");

    private final String name;

    Theme2(String name) {
        this.name = name;
    }

    /** The name shown in the theme combo. */
    public String getName() {
        return name;
    }
}
