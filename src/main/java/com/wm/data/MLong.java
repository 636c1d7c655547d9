package com.wm.data;

/**
 * Instances of class MLong represent a long value stored as an Object.
 *
 */
public class MLong extends Number
{
  /**
   * The long value represented by this object.
   * @serial
   */
  private long num;

  /**
   * Constructs a newly allocated MLong object that represents
   * the specified long parameter.
   * @param num The long value to be represented by the MLong.
   */
  public MLong(long num)
  {
    // setValue is final, so calling it from the constructor cannot reach a subclass override.
    setValue(num);
  }
  
  /**
   * Constructs a newly allocated MLong object that represents
   * the long value indicated by the String parameter. The string is converted
   * to an long value as by the Long.parseLong method.
   * @param s The String to be converted to a MLong 
   * @throws NumberFormatException If the string does not contain a 
   * parsable long.
   */
  public MLong(String s) throws NumberFormatException
  {
    // Parses in radix 10; values outside the long range throw NumberFormatException.
    num = Long.parseLong(s, 10);
  }

  /**
   * Sets the value of the MLong.
   * @param num The long value to be represented by the MLong.
   */
  public final void setValue(long num)
  {
    this.num = num;
  }
  
  /**
   * Returns the value of the MLong.
   * @return The long value associated with this MLong.
   */
  public long getValue()
  {
    return num;
  }

  /**
   * Returns a String object representing this MLong's value. 
   * @return A string representation of the value.
   */
  public String toString()
  {
    return Long.toString(num);
  }

  /**
   * Returns the value of this MLong as a byte.
   * @return The value of this MLong object as a byte.
   */
  public byte byteValue()
  {
    // Narrowing keeps only the low bits, so 256 becomes byte 0.
    return (byte)num;
  }

  /**
   * Returns the value of this MLong as a short.
   * @return The value of this MLong object as a short.
   */
  public short shortValue()
  {
    return (short)num;
  }

  /**
   * Returns the value of this MLong as an int.
   * @return The value of this MLong object as an int.
   */
  public int intValue()
  {
    // Keeps the low 32 bits, so 4294967297 becomes int 1.
    return (int)num;
  }

  /**
   * Returns the value of this MLong as a long.
   * @return The value of this MLong object as a long.
   */
  public long longValue()
  {
    return num;
  }

  /**
   * Returns the value of this MLong as a float.
   * @return The value of this MLong object as a float.
   */
  public float floatValue()
  {
    // Large longs lose precision in float and double; 2^53 + 1 rounds to 2^53 as a double.
    return num;
  }

  /**
   * Returns the value of this MLong as a double.
   * @return The value of this MLong object as a double.
   */
  public double doubleValue()
  {
    return num;
  }
}
