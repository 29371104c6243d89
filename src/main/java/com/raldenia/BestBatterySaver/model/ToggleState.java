/*
 * Holds two public boolean flags, silent and vibrate, both false on creation.
 */
package com.raldenia.BestBatterySaver.model;

public class ToggleState {

  public boolean silent, vibrate;
}
