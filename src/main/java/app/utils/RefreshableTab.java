package app.utils;

/**
 * Marks a main-window tab whose content can be reloaded.
 */
public interface RefreshableTab {
}
