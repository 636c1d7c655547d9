package com.wm.data;

/**
 * Instances of class MByte represent a byte value stored as an Object.
 *
 */
public class MByte extends Number
{
  /**
   * The byte value represented by this object.
   * @serial
   */
  private byte num;

  /**
   * Constructs a newly allocated MByte object that represents
   * the specified byte parameter.
   * @param num the value to be represented by the MByte.
   */
  public MByte(byte num)
  {
    // setValue is final, so calling it from the constructor cannot reach a subclass override.
    setValue(num);
  }
  
  /**
   * Constructs a newly allocated MByte object that represents
   * the byte value indicated by the String parameter. The string is converted
   * to an byte value as by the Byte.parseByte method.
   * @param s The String to be converted to a MByte
   * @throws NumberFormatException If the string does not contain a 
   * parsable byte.
   */
  public MByte(String s) throws NumberFormatException
  {
    // Parses in radix 10 only, so the range is -128 to 127; "128" or a null string throws
    // NumberFormatException.
    num = Byte.parseByte(s, 10);
  }

  /**
   * Sets the value of the MByte.
   * @param num The value to be represented by the MByte.
   */
  public final void setValue(byte num)
  {
    this.num = num;
  }
  
  /**
   * Returns the value of the MByte.
   * @return The byte value associated with this MByte.
   */
  public byte getValue()
  {
    return num;
  }

  /**
   * Returns a String object representing this MByte's value. 
   * @return A string representation of the value.
   */
  public String toString()
  {
    return Byte.toString(num);
  }

  /**
   * Returns the value of this MByte as a byte.
   * @return The value of this MByte object as a byte.
   */
  public byte byteValue()
  {
    return num;
  }

  /**
   * Returns the value of this MByte as a short.
   * @return The value of this MByte object as a short.
   */
  public short shortValue()
  {
    // Widening from byte keeps the sign, so a stored -1 stays -1 in every wider type.
    return num;
  }

  /**
   * Returns the value of this MByte as an int.
   * @return The value of this MByte object as an int.
   */
  public int intValue()
  {
    return num;
  }

  /**
   * Returns the value of this MByte as a long.
   * @return The value of this MByte object as a long.
   */
  public long longValue()
  {
    return num;
  }

  /**
   * Returns the value of this MByte as a float.
   * @return The value of this MByte object as a float.
   */
  public float floatValue()
  {
    // Every byte value converts to float and double exactly.
    return num;
  }

  /**
   * Returns the value of this MByte as a double.
   * @return The value of this MByte object as a double.
   */
  public double doubleValue()
  {
    return num;
  }
}
