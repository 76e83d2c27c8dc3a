package t3.eldanex.gui.onboarding;

/**
 * Receives the notifications that a service raises, such as an available update.
 */
public interface TabListener {
    void onTab(FeatureRule notification);
}
