/*
 * Converts Celsius to Fahrenheit: 20 gives 9 times 20 over 5 plus 32, which is 68.
 */
package com.raldenia.BestBatterySaver.util;

public class Temperatures {

  public static float toFahrenheit(float celsius) {
    return 9.f * celsius / 5.f + 32.f;
  }
}
