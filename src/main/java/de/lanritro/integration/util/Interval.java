/*
 * Inclusive range of ints tested against a character's code value.
 */
package de.lanritro.integration.util;

public class Interval {

  private int lowerLimit;
  private int upperLimit;

  public Interval(int lowerLimit, int upperLimit) {
    this.lowerLimit = lowerLimit;
    this.upperLimit = upperLimit;
  }

  /**
   * Both ends are inclusive, so Interval(65, 90) accepts 'A' and 'Z'.
   */
  public boolean isinInterval (char c) {
    if (((int) c >= this.lowerLimit) &&
        ((int) c <= this.upperLimit)) {
      return true;
    }
    return false;
  }
}
