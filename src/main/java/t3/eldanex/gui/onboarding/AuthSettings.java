package t3.eldanex.gui.onboarding;

/**
 * Holds the rules that decide which features are available, and the features registered against
 * them.
 */
public interface AuthSettings {
    void addRule(FeatureRule rule);

    void register(Feature featureId);

    boolean isRegistered(Feature featureId);
}
