/*
 * Read-and-write view of one flattened content-model entry: its symbol, required and repeatable
 * flags with min and max bounds, mixed text and wildcard details.
 */
package com.wm.lang.schema;

import com.wm.util.QName;

public interface Flat {
  public QName getSymbol();
  public boolean isRequired();
  public boolean isRepeatable();
  public boolean isAny();
  public boolean isMixedText();
  public byte anyMode();
  public String anyURIs();
  public String toString();
  public int getMin();
  public int getMax();
  public void setMin(int min);
  public void setMax(int max);
  public void setMixedText(boolean mixed);
  public void setAnyInfo(Any any);
}
