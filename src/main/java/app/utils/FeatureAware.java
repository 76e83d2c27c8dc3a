package app.utils;

/**
 * A tab that offers saved queries, a feature of some editions: it loads a saved query and saves the
 * one it shows.
 */
public interface FeatureAware {

    void loadQuery();

    boolean isSingleQueryLoaded();
}
