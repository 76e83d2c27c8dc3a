package app.utils.connman;

/**
 * An action that an inline progress toolbar runs once its task has finished.
 */
@FunctionalInterface
public interface OptionsPage extends Runnable {
}
