package t3.utils.model.coloring;

/**
 * Which fields the field editor highlights in colour.
 */
public enum ColorMode {
    DEFAULT
}
