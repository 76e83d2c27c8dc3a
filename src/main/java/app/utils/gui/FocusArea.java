package app.utils.gui;

/**
 * Which part of a tab last had the focus: the tab's top level or its results tab.
 */
public enum FocusArea {
    TOP_LEVEL_TAB,
    RESULTS_TAB
}
