/*
 * Builds a FeatureRule in steps: the constructor creates it, the setters fill its default flag,
 * version and notice kind, and build hands it over and clears the builder.
 */
package t3.eldanex.gui.onboarding;

import com.google.common.base.Preconditions;

import t3.utils.connman.version.SimpleVersion;

public class TabBuilder {
  private FeatureRule pending;

  public TabBuilder(Feature page, String url) {
    pending = new FeatureRule(page, url);
  }

  public FeatureRule build() {
    FeatureRule ret = pending;
    // Once pending is null, a second build returns null and any later setter throws
    // NullPointerException.
    pending = null;
    return ret;
  }

  public TabBuilder markDefault() {
    pending.isDefault = true;
    return this;
  }

  public TabBuilder setConnection(SimpleVersion connection) {
    Preconditions.checkNotNull(connection);
    pending.version = connection;
    return this;
  }

  public TabBuilder setKind(NoticeLevel kind) {
    Preconditions.checkNotNull(kind);
    pending.kind = kind;
    return this;
  }
}
