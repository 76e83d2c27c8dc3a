package t3.utils.gui.wizard;

/**
 * How a wizard dialog paints its shell background.
 */
public enum BackgroundStyle {
    /** The system's dialog background. */
    NONE,
    /** The theme's primary background, as the wizard pages use. */
    THEMED
}
