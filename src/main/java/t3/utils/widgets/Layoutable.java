package t3.utils.widgets;

/**
 * Marks a view whose layout the main window arranges.
 */
public interface Layoutable
{
}
