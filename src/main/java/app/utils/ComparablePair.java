/*
 * Orders pairs of Comparable values by their first element, and by their second when the first
 * elements compare equal.
 */
package app.utils;

import java.util.Map;

import org.apache.commons.math3.util.Pair;

/**
 * Make a class of Pair sortable.
 */
public class ComparablePair
    extends Pair<Comparable, Comparable>
    implements Comparable {

  public ComparablePair(Pair<Comparable, Comparable> p) {
    super(p);
  }

  public ComparablePair(Comparable first, Comparable second) {
    super(first, second);
  }

  public ComparablePair(Map.Entry entry) {
    // Both key and value must be Comparable, or the casts throw ClassCastException.
    this((Comparable) entry.getKey(), (Comparable) entry.getValue());
  }

  public int compareWith(ComparablePair other) {
    // Example: (1, "b") against (1, "a") ties on 1, so the seconds decide and the result is
    // positive.
    int cmp = getFirst().compareTo(other.getFirst());
    if (cmp == 0) {
      cmp = getSecond().compareTo(other.getSecond());
    }
    return cmp;
  }

  @Override
  public int compareTo(Object other) {
    // Throws ClassCastException when other is not a ComparablePair.
    return this.compareWith((ComparablePair) other);
  }
}
