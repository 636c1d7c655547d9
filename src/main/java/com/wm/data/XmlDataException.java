/*
 * Unchecked base exception with nested subclasses, one for each kind of XmlData failure; none
 * carries a message or extra state, so the type alone names the condition.
 */
package com.wm.data;

/**
 * This class holds errors thrown as significant for XmlData processing.
 */
public class XmlDataException extends RuntimeException
{
  /**
   * A fixed serialVersionUID keeps the serialized form stable across recompiles while the class's
   * fields stay the same.
   */
  private static final long serialVersionUID = 1L;

  public static class InconsistentXmlDataState extends XmlDataException {
    private static final long serialVersionUID = 1L;
  }

  public static class HierarchyError extends XmlDataException {
    private static final long serialVersionUID = 1L;
  }
  
  public static class RepeatingValueRequiresIndex extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }

  public static class IndexOutOfRange extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }

  public static class ValueIsNotXmlData extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }

  public static class ValueIsNotStringOrXmlData extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }
  
  public static class ValueIsNotStringArray extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }

  public static class ValueIsNotString extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }

  /**
   * InvalidRole, CurrentItemIsNotElement and UnpositionedCursor extend RuntimeException directly,
   * so a catch of XmlDataException does not catch them.
   */
  public static class InvalidRole extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
  }

  public static class CurrentItemIsNotElement extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
  }

  public static class UnpositionedCursor extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
  }


  /**
   * The key-type exceptions from here on extend XmlDataException again and are caught by a handler
   * for the base type.
   */
  public static class KeyIsNotQNameOrString extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }
    
  public static class KeyIsNotString extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }
  
  public static class KeyIsNotQName extends XmlDataException
  {
    private static final long serialVersionUID = 1L;
  }

}
