package t3.utils.components;

/**
 * A live widget made from a stored ComponentModel.
 */
public interface ComponentWidget
{
}
