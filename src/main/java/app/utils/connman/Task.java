/*
 * A functional Runnable subtype, so any no-argument lambda fits it; it adds no methods.
 */
package app.utils.connman;

@FunctionalInterface
public interface Task extends Runnable {}
