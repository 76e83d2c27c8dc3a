/*
 * Returns a string of dots that grows by one on each call and wraps back to minDots after reaching
 * maxDots.
 */
package app.utils;

import com.google.common.base.Strings;

class DotAnimator {

  private final int minDots;
  private final int maxDots;
  int dotCount;

  public DotAnimator(int minDots, int maxDots) {
    this.minDots = minDots;
    this.maxDots = maxDots;
    dotCount = maxDots + 1;
  }

  public String nextDots() {
    // Example with minDots 1 and maxDots 3: the counts go 1, 2, 3, then 0, which is raised to 1.
    dotCount = (dotCount + 1) % (maxDots + 1);
    dotCount = Math.max(minDots, dotCount);
    return Strings.repeat(".", dotCount);
  }

}
