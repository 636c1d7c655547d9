package com.wm.data;

/**
 * Instances of class MFloat represent a float value stored as an Object.
 *
 */
public class MFloat extends Number
{
  /**
   * The float value represented by this object.
   * @serial
   */
  private float num;

  /**
   * Constructs a newly allocated MFloat object that represents
   * the specified float parameter.
   * @param num The float value to be represented by the MFloat.
   */
  public MFloat(float num)
  {
    // setValue is final, so calling it from the constructor cannot reach a subclass override.
    setValue(num);
  }
  
  /**
   * Constructs a newly allocated MFloat object that represents
   * the float value indicated by the String parameter. The string is converted
   * to an float value as by the Float.parseFloat method.
   * @param s The String to be converted to a MFloat 
   * @throws NumberFormatException If the string does not contain a 
   * parsable float.
   */
  public MFloat(String s) throws NumberFormatException
  {
    // A null string throws NullPointerException instead of NumberFormatException.
    num = Float.parseFloat(s);
  }

  /**
   * Sets the value of the MFloat.
   * @param num The float value to be represented by the MFloat.
   */
  public final void setValue(float num)
  {
    this.num = num;
  }
  
  /**
   * Returns the value of the MFloat.
   * @return The float value associated with this MFloat.
   */
  public float getValue()
  {
    return num;
  }

  /**
   * Returns a String object representing this MFloat's value. 
   * @return A string representation of the value.
   */
  public String toString()
  {
    return Float.toString(num);
  }

  /**
   * Returns the value of this MFloat as a byte.
   * @return The value of this MFloat object as a byte.
   */
  public byte byteValue()
  {
    // Narrowing goes through int first, so 300.5f becomes int 300 and then byte 44.
    return (byte)num;
  }

  /**
   * Returns the value of this MFloat as a short.
   * @return The value of this MFloat object as a short.
   */
  public short shortValue()
  {
    return (short)num;
  }

  /**
   * Returns the value of this MFloat as an int.
   * @return The value of this MFloat object as an int.
   */
  public int intValue()
  {
    // The fraction is truncated toward zero and out-of-range values saturate at the int bounds.
    return (int)num;
  }

  /**
   * Returns the value of this MFloat as a long.
   * @return The value of this MFloat object as a long.
   */
  public long longValue()
  {
    return (long)num;
  }

  /**
   * Returns the value of this MFloat as a float.
   * @return The value of this MFloat object as a float.
   */
  public float floatValue()
  {
    return num;
  }

  /**
   * Returns the value of this MFloat as a double.
   * @return The value of this MFloat object as a double.
   */
  public double doubleValue()
  {
    return num;
  }
}
