package com.wm.data;

/**
 * Instances of class MDouble represent a double value stored as an Object.
 *
 */
public class MDouble extends Number
{
  /**
   * The double value represented by this object.
   * @serial
   */
  private double num;

  /**
   * Constructs a newly allocated MDouble object that represents
   * the specified double parameter.
   * @param num The double value to be represented by the MDouble.
   */
  public MDouble(double num)
  {
    // setValue is final, so calling it from the constructor cannot reach a subclass override.
    setValue(num);
  }
  
  /**
   * Constructs a newly allocated MDouble object that represents
   * the double value indicated by the String parameter. The string is converted
   * to an double value as by the Double.parseDouble method.
   * @param s The String to be converted to a MDouble 
   * @throws NumberFormatException If the string does not contain a 
   * parsable double.
   */
  public MDouble(String s) throws NumberFormatException
  {
    // Double.parseDouble accepts surrounding whitespace and forms such as "NaN" or "1e3"; a null
    // string throws NullPointerException, not NumberFormatException.
    num = Double.parseDouble(s);
  }

  /**
   * Sets the value of the MDouble.
   * @param num The double value to be represented by the MDouble.
   */
  public final void setValue(double num)
  {
    this.num = num;
  }
  
  /**
   * Returns the value of the MDouble.
   * @return The double value associated with this MDouble.
   */
  public double getValue()
  {
    return num;
  }

  /**
   * Returns a String object representing this MDouble's value. 
   * @return A string representation of the value.
   */
  public String toString()
  {
    return Double.toString(num);
  }

  /**
   * Returns the value of this MDouble as a byte.
   * @return The value of this MDouble object as a byte.
   */
  public byte byteValue()
  {
    // Narrowing goes through int first, so 300.7 becomes int 300 and then byte 44; NaN becomes 0.
    return (byte)num;
  }

  /**
   * Returns the value of this MDouble as a short.
   * @return The value of this MDouble object as a short.
   */
  public short shortValue()
  {
    return (short)num;
  }

  /**
   * Returns the value of this MDouble as an int.
   * @return The value of this MDouble object as an int.
   */
  public int intValue()
  {
    // The fraction is truncated toward zero and out-of-range values saturate, so 1e20 gives
    // Integer.MAX_VALUE.
    return (int)num;
  }

  /**
   * Returns the value of this MDouble as a long.
   * @return The value of this MDouble object as a long.
   */
  public long longValue()
  {
    return (long)num;
  }

  /**
   * Returns the value of this MDouble as a float.
   * @return The value of this MDouble object as a float.
   */
  public float floatValue()
  {
    // Precision may be lost, and values beyond the float range become infinity.
    return (float)num;
  }

  /**
   * Returns the value of this MDouble as a double.
   * @return The value of this MDouble object as a double.
   */
  public double doubleValue()
  {
    return num;
  }
}
