package com.wm.data;

/**
 * Instances of class MShort represent an short value stored as an Object whose
 * value can be changed.
 */
public class MShort extends Number
{
  /**
   * The short value represented by this object.
   * @serial
   */
  private short num;

  /**
   * Constructs a newly allocated MShort object that represents
   * the specified short parameter.
   */
  public MShort(short num)
  {
    setValue(num);
  }

  /**
   * Constructs a newly allocated MShort object that represents
   * the short value indicated by the String parameter, parsed in radix 10.
   * @throws NumberFormatException If the string does not contain a
   * parsable short.
   */
  public MShort(String s) throws NumberFormatException
  {
    // Only radix 10 is accepted. A value outside -32768..32767, such as "40000", throws
    // NumberFormatException rather than wrapping.
    num = Short.parseShort(s, 10);
  }

  /** Sets the value of the MShort. */
  public final void setValue(short num)
  {
    this.num = num;
  }

  public String toString()
  {
    return Short.toString(num);
  }

  public byte byteValue()
  {
    // Keeps the low 8 bits, so 200 becomes -56.
    return (byte)num;
  }

  public short shortValue()
  {
    return num;
  }

  public int intValue()
  {
    return num;
  }

  public long longValue()
  {
    return num;
  }

  public float floatValue()
  {
    // Exact, because every short fits in a float.
    return num;
  }

  public double doubleValue()
  {
    return num;
  }
}
