package app.utils;

/**
 * A supported SQL database target; implemented by the SqlFormat enum.
 */
public interface SqlFormatSpec {
}
