package t3.utils.widgets.actionbar;

/**
 * Listener that a task dialog hands the actions of its button bar to.
 */
public interface ActionBar
{
}
