package t3.utils.components;

/**
 * A live component (a widget) made from a stored DocumentNode.
 */
public interface ComponentInstance
{
}
