/*
 * Mutable Flat entry whose setters keep the required and repeatable flags consistent with the min
 * and max bounds. It also copies a wildcard's qualifier and namespace list into plain fields.
 */
package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.QName;

import java.util.Vector;

public class FlatImpl implements Flat {
  boolean _isRequired = false;
  boolean _isRepeatable = false;
  boolean _isAny = false;
  boolean _mixedText;
  QName _symbol;
  Vector childModel = new Vector();
  
  int _min = 0;
  int _max = 1;

  Model schemaModel = null;
  
  byte anyMode;
  String anyURIList;

  public QName getSymbol() { return _symbol; }

  public boolean isRequired() { return _isRequired; }
  public boolean isRepeatable() { return _isRepeatable; }
  public boolean isAny() { return _isAny; }
  public boolean isMixedText() { return _mixedText; }
  
  /**
   * setRequired(true) raises min 0 to 1 but keeps min 3; setRequired(false) sets min to 0.
   */
  public void setRequired(boolean required) {
    _isRequired = required; 
    if (_isRequired) {
      if (_min == 0) _min = 1;
    } else _min = 0;
  }
  
  /**
   * Making the entry repeatable turns max 0 or 1 into -1 and keeps larger values. Making it not
   * repeatable resets any other max, such as 5 or -1, to 1.
   */
  public void setRepeatable(boolean repeatable) {
    _isRepeatable = repeatable; 
    if (_isRepeatable) {
      if (_max == 0 || _max == 1) _max = -1;
    } else {
      if (_max == 0 || _max == 1) {/* not changed */}
      else _max = 1;
    }
 }
  
  public void setSymbol(QName symbol) { _symbol = symbol; }
  public void setAny(boolean any) { _isAny = any; }
  public void setMixedText(boolean b) { _mixedText = b; }
  
  /**
   * Only min 0 changes the flag; setMin(2) leaves _isRequired as it was.
   */
  public void setMin(int min) { 
   _min = min; 
    if (_min == 0) _isRequired = false;
  }

  public int getMin() { return _min; }
  
  public void setMax(int max) { 
    _max = max;
    if (_max > 1 || _max == Model.ASTERISK) _isRepeatable = true;
  }
 
  public int getMax() { return _max; }
  
  public String toString() {
    String s = "";
    if (_symbol != null) s = _symbol.toString();
    if (_isAny) s += " $$ANY$$";
    // The suffix is + when required and repeatable, ? when neither, * when optional and
    // repeatable, and none when only required.
    if (_isRequired && _isRepeatable) return s += "+";
    if (!_isRequired && !_isRepeatable) return s += "?";
    if (!_isRequired && _isRepeatable) return s += "*";
    if (_isRequired && !_isRepeatable) return s;
    
    return s;
  }

  public void setAnyInfo(Any any)
  {
    int q = any.getQualifier();
    // Qualifiers 0, 1 and 2 become modes 1, 2 and 3; any other qualifier leaves the previous mode
    // in place.
    if(q == 0) anyMode = 1;
    else if(q == 1) anyMode = 2;
    else if(q == 2) anyMode = 3;

    HashSet uris = any.getURIs();
    String list = null;
    if(uris != null)
    {
      Iterator i = uris.iterator();
      list = "";
      // Each URI is followed by a space and the whole list gets a leading space, so {a, b} gives "
      // a b " in iterator order. An empty set gives null.
      while(i.hasNext())
      {
        list += i.next() + " ";
      }
      if(list.length() > 0)
      {
        list = " " + list;
      }
      else list = null;
    }
    anyURIList = list;
  }

  public byte anyMode() { return this.anyMode; }
  public String anyURIs() { return this.anyURIList; }
  
}
