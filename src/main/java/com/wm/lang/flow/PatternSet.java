/*
 * Holds one pattern: an owner name and type, two lists of names with parallel type arrays (matched
 * index by index), and the position that PatternProcessor reports when this set wins. The arrays
 * are stored as given.
 */
package com.wm.lang.flow;

public class PatternSet {

  String name;
  int type;

  String[] uNames;
  int[] uTypes;
  String[] lNames;
  int[] lTypes;

  int pos;

  public PatternSet(String name, int type, String[] uNames, int[] uTypes, String[] lNames, int[] lTypes, int pos) {

    this.name = name;
    this.type = type;
    this.uNames = uNames;
    this.uTypes = uTypes;
    this.lNames = lNames;
    this.lTypes = lTypes;
    this.pos = pos;
  }

  //
  //  Accessors
  //
  public String getName()  {
    return name;
  }

  public int getType()  {
    return type;
  }

  public String[] getUNames() {
    return uNames;
  }

  public int[] getUTypes() {
    return uTypes;
  }

  public String[] getLNames() {
    return lNames;
  }

  public int[] getLTypes() {
    return lTypes;
  }

  public int getPosition()  {
    return pos;
  }

  /**
   * The size is the count of names in both lists, with a null list counting as zero. For example,
   * 3 u-names and no l-names give 3.
   */
  public int getSize() {
    int size = 0;
    if (uNames != null) {
      size += uNames.length;
    }
    if (lNames != null) {
      size += lNames.length;
    }
    return size;
  }

  /**
   * Only names are printed. The per-name types are left out.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("name=" + name + "\n");
    sb.append("type=" + type + "\n");
    if (uNames != null) {
      for (int i=0; i<uNames.length; i++) {
        sb.append("uName: " + uNames[i] + "\n");
      }
    }
    if (lNames != null) {
      for (int i=0; i<lNames.length; i++) {
        sb.append("lName: " + lNames[i] + "\n");
      }
    }

    return sb.toString();
  }

}
