package app.utils;

/**
 * Marks a long-lived part of the application, such as the update manager and its observers.
 */
public interface AppComponent {
}
