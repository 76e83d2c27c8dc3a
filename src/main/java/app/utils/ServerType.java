package app.utils;

/**
 * The shell a completion proposal applies to: the legacy mongo shell or mongosh.
 */
public enum ServerType {
    MONGO,
    MONGOSH
}
