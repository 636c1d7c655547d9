package com.wm.data;

/**
 * The roles of the items of an XML document held as data, with the same codes as
 * {@link XmlData}: ANY (0) matches every role in the cursor selectors.
 */
public final class Role
{
  /**
   * Each code is copied from XmlData, so a role compared against either class gives the same
   * result.
   */
  public static final int ANY       = XmlData.ANYROLE;
  public static final int ELEMENT   = XmlData.ELEMENT;
  public static final int TEXT      = XmlData.TEXT;
  public static final int PI        = XmlData.PI;
  public static final int COMMENT   = XmlData.COMMENT;
  public static final int ATTRIBUTE = XmlData.ATTRIBUTE;
  public static final int NS        = XmlData.NSDECLARATION;
  public static final int XSI       = XmlData.XSIDIRECTIVE;

  /**
   * This class holds constants only and cannot be instantiated.
   */
  private Role() {}
}
