/*
 * Callback with no arguments, run when watched text changes. Being a functional interface, it can
 * be given as a lambda or a method reference.
 */
package app.utils.gui;

@FunctionalInterface
public interface TextChangeListener2 {

    public void textChanged();

}
