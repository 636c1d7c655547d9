/*
 * Holds eleven yes/no traits of a schema tag and packs them into an Integer ID, with the first
 * flag as the highest bit. The int constants are the array indexes. combine merges flags in,
 * either from another profiler or from an ID.
 */
package com.wm.lang.schema.conv;

public class Profiler
{
  final static int HAS_ATTRIBUTES = 0;
  final static int HAS_CHILD_ELEMENTS = 1;
  final static int HAS_OTHER_MODEL = 2;
  final static int IS_EMPTY_MODEL = 3;
  final static int IS_ANY_MODEL = 4;
  final static int IS_MIXED_MODEL = 5;
  final static int HAS_MODEL = 6;
  final static int HAS_COMPLEXTYPE = 7;
  final static int HAS_SIMPLETYPE = 8;
  final static int IS_REFERENCE = 9;
  final static int IS_ATTRIBUTE = 10;

  /**
   * Indexed by the constants above. Its length fixes IDs at 11 bits, so createID returns 0 to
   * 2047.
   */
  boolean[] _profile = new boolean[11];

  public Profiler() {
  }

  public void setAttributeFlag() {
    _profile[IS_ATTRIBUTE] = true;
  }

  public void setReferenceFlag() {
    _profile[IS_REFERENCE] = true;
  }

  public void setHasSimpleType() {
    _profile[HAS_SIMPLETYPE] = true;
  }

  public void setHasComplexType() {
    _profile[HAS_COMPLEXTYPE] = true;
  }

  public void setHasModel() {
    _profile[HAS_MODEL] = true;
  }

  public void setMixedModelFlag() {
    _profile[IS_MIXED_MODEL] = true;
  }

  public void setAnyModelFlag() {
    _profile[IS_ANY_MODEL] = true;
  }

  public void setEmptyModelFlag() {
    _profile[IS_EMPTY_MODEL] = true;
  }

  public void setOtherModelFlag() {
    _profile[HAS_OTHER_MODEL] = true;
  }

  public void setHasChildElements() {
    _profile[HAS_CHILD_ELEMENTS] = true;
  }

  public void setHasAttributes() {
    _profile[HAS_ATTRIBUTES] = true;
  }

  /**
   * Logical OR, so this merge only ever adds flags and never clears them.
   */
  public void combine(Profiler profiler) {
    for(int i = 0; i < profiler._profile.length; i++)
      _profile[i] = _profile[i] || profiler._profile[i];
  }

  public boolean getAnyModelFlag() {
    return _profile[IS_ANY_MODEL];
  }

  public void unsetEmptyModelFlag() {
    _profile[IS_EMPTY_MODEL] = false;
  }

  /**
   * Reverse of createID: binary digits are scanned right to left, with the last digit matched to
   * IS_ATTRIBUTE. Example: id 5 is "101", which sets IS_ATTRIBUTE and HAS_SIMPLETYPE. A 0 digit
   * leaves its flag unchanged, and digits beyond eleven are ignored.
   */
  public void combine(Integer id) {

    if (id == null)
      return;

    String binary = Integer.toBinaryString(id.intValue());

    // the lowest bit of the id maps to the last profile flag
    for(int i = binary.length() - 1, j = _profile.length - 1; i > -1 && j > -1; i--, j--) {
      if(binary.charAt(i) == '0')
        _profile[j] = _profile[j];
      else
        _profile[j]=true;
    }

  }

  /**
   * Flags are written in index order, so HAS_ATTRIBUTES is worth 1024 and IS_ATTRIBUTE 1. With
   * only IS_ATTRIBUTE set the string is "00000000001", giving ID 1.
   */
  public Integer createID() {

    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < _profile.length; i++) {
      if(_profile[i])
        sb.append(1);
      else
        sb.append(0);
    }
    try {
      return new Integer(Integer.valueOf(sb.toString(),2).intValue());
    } catch(Exception ex) {
      return null;
    }
  }

  public final static Profiler create() {
    return new Profiler();
  }
}
