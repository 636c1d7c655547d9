package com.wm.data;

/**
 * Instances of class MInteger represent an int value stored as an Object whose
 * value can be changed.
 */
public class MInteger extends Number
{
  /**
   * The int value represented by this object.
   * @serial
   */
  private int num;

  /**
   * Constructs a newly allocated MInteger object that represents
   * the specified int parameter.
   */
  public MInteger(int num)
  {
    setValue(num);
  }

  /**
   * Constructs a newly allocated MInteger object that represents
   * the int value indicated by the String parameter, parsed in radix 10.
   * @throws NumberFormatException If the string does not contain a
   * parsable int.
   */
  public MInteger(String s) throws NumberFormatException
  {
    // Only radix 10 is accepted, so a hex string such as "1f" throws NumberFormatException.
    num = Integer.parseInt(s, 10);
  }

  /** Sets the value of the MInteger. */
  public final void setValue(int num)
  {
    this.num = num;
  }

  public String toString()
  {
    return Integer.toString(num);
  }

  public byte byteValue()
  {
    // Keeps the low 8 bits, so 300 becomes 44.
    return (byte)num;
  }

  public short shortValue()
  {
    // Keeps the low 16 bits, so 70000 becomes 4464.
    return (short)num;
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
    // A float holds 24 bits of mantissa, so larger values can round: 16777217 becomes 16777216.0.
    return num;
  }

  public double doubleValue()
  {
    return num;
  }
}
