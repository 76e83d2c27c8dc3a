package app.utils.docsview;

/**
 * A saved view state in its text form.
 */
public interface StringSource {

    String text();

    boolean isEmpty();
}
