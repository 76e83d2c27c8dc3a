package app.export.fieldselect;

/**
 * A control with two states that a button press flips.
 */
interface ToggleControl {

    void toggle();
}
