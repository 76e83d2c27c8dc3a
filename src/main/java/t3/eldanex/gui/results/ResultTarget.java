package t3.eldanex.gui.results;

/**
 * Holder that a background task fills with its result; {@code error} stays null when the task
 * succeeded and holds its failure otherwise.
 */
public class ResultTarget {

    public Throwable error;
}
