/*
 * Holds a label paired with a text value, both public and mutable.
 */
package com.raldenia.BestBatterySaver.model;

public class LabeledText {

  public String label, text;

  public LabeledText(String label, String text) {
    this.label = label;
    this.text = text;
  }
}
