/*
 * Wraps another AuthSettings and hands each rule, registration and lookup straight to it, so the
 * wrapped settings hold all state while callers work through a separate object.
 */
package t3.eldanex.gui.onboarding;

/**
 * Forwards all calls to another AuthSettings.
 */
class DelegatingAuthSettings implements AuthSettings {
  final AuthSettings delegate;

  DelegatingAuthSettings(AuthSettings settings) {
    this.delegate = settings;
  }

  @Override
  public void addRule(FeatureRule rule) {
    this.delegate.addRule(rule);
  }

  @Override
  public void register(Feature featureId) {
    this.delegate.register(featureId);
  }

  @Override
  public boolean isRegistered(Feature featureId) {
    return this.delegate.isRegistered(featureId);
  }
}
