/*
 * Wraps a map so that reading a missing key computes the value with the loader, stores it and
 * returns it. All other map operations go directly to the backing map.
 */
package app.utils;

import com.google.common.collect.ForwardingMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

public class ComputingMap extends ForwardingMap {

  private final Map backingMap;
  private final Function loader;

  public ComputingMap(Function loader) {
    this(new HashMap(), loader);
  }
  public ComputingMap(Map map, Function loader) {
    this.backingMap = map;
    this.loader = Objects.requireNonNull(loader);
  }
  public ComputingMap(Supplier mapMaker, Function loader) {
    this((Map) mapMaker.get(), loader);
  }

  @Override
  public Object get(Object key) {
    // A loader result of null is not stored, so that key stays absent and is computed again on the
    // next get.
    return delegate().computeIfAbsent(key, loader);
  }

  @Override
  protected Map delegate() {
    return backingMap;
  }
}
