package com.wm.data;

import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Locale;

/**
 * Instances of class MBoolean represent a boolean value stored as an Object.
 *
 */
public class MBoolean implements IDataCodable, Serializable
{
  /**
   * MBoolean instance with value set to true.
   */
  public static final MBoolean TRUE = new MBoolean(true);

  /**
   * MBoolean instance with value set to false.
   */
  public static final MBoolean FALSE = new MBoolean(false);

  /**
   * The wrapped value
   * @serial
   */
  private boolean value;

  /**
   * Constant for use in setting and getting data from an IData
   */
  private static final String KEY_MBOOLEAN = "MBoolean";

  /**
   * Allocates a new MBoolean and set the boolean value 
   * to false.
   */  
  public MBoolean()
  {
    this.value = false;
  }

  /**
   * Allocates a new MBoolean that contains the given boolean value.
   * @param b The boolean value used to initialize the MBoolean.
   */
  public MBoolean(boolean b)
  {
    value = b;
  }

  /**
   * Allocates a new MBoolean that represents the boolean value indicated
   * by the String s. The value of the MBoolean is boolean true if the 
   * string is not null and is equal, ignoring case, to the string "true".
   * @param s The String to convert to a boolean value.
   */
  public MBoolean(String s)
  {
    // A null string, or any string other than "true" in some letter case, yields false.
    this(toBoolean(s));
  }

  /**
   * Returns the value of this MBoolean as a boolean.
   * @return The boolean value of this MBoolean.
   */
  public boolean booleanValue()
  {
    return value;
  }

  /**
   * Returns a MBoolean object with the boolean value specified by the String.
   * @param s The value to be set in the MBoolean object.
   * @return A MBoolean with the boolean value specified by the String.
   */
  public static MBoolean valueOf(String s)
  {
    return new MBoolean(toBoolean(s));
  }

  /**
   * Returns a String object representing this MBoolean's value. 
   * If this object represents the value true, a string equal to "true" 
   * is returned. Otherwise, a string equal to "false" is returned.
   * @return "true" or "false".
   */
  public String toString()
  {
    return value ? "true" : "false";
  }

  /**
   * Compares the object to the specified object. 
   * The result is true if and only if the argument is not null 
   * and is a MBoolean object that represents the same boolean value.
   * @param obj The object to compare with.
   * @return True or False
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof MBoolean)
    {
      // Comparing only the wrapped flag means any two instances holding the same value are equal;
      // hashCode is derived from the same flag, so equal instances hash alike.
      return value == ((MBoolean)obj).booleanValue();
    }
    return false;
  }

  /**
   * Returns a hash code consistent with equals.
   * @return The hash code of the wrapped boolean value.
   */
  public int hashCode()
  {
    return Boolean.valueOf(value).hashCode();
  }

  /**
   * Determines the boolean value of the system property with 
   * the specified name.
   * @param name property name.
   * @exception  SecurityException - if a security manager exists and 
   *             its checkPropertyAccess method doesn't allow access 
   *             to the specified system property.
   * @return The boolean value of the system property.
   */
  public static boolean getBoolean(String name)
  {
    // The property check runs before the read so a security manager can refuse access by throwing
    // SecurityException.
    SecurityManager sm = System.getSecurityManager();
    if (sm != null)
    {
      sm.checkPropertyAccess(name);
    }
    return toBoolean(System.getProperty(name));
  }

  private static boolean toBoolean(String name)
  {
    // Lower-casing uses the default locale, so the comparison with "true" depends on the
    // platform's locale rules.
    return ((name != null) && name.toLowerCase(Locale.getDefault()).equals("true"));
  }

  /**
   * Sets the value of the MBoolean.
   * @param b is the boolean value to which the MBoolean is set
   */
  public void setValue(boolean b)
  {
    value = b;
  }

  /**
   * Returns the value of the MBoolean.
   * @return The boolean value of the MBoolean.
   */
  public boolean getValue()
  {
    return value;
  }

  /**
   * Initializes MBoolean using the contents of the IData
   * You can pass data created by getAsData() in here to 
   * restore the state of an MBoolean.
   */
  public void setFromData(IData id)
  {
    setIData(id);
  }

  /**
   * Returns the state of an MBoolean as data.  You can pass
   * this data to IData.putDataObject() if you want to pass the 
   * type and value.
   */
  public IData getAsData()
  {
    return getIData();
  }

  // for IDataCodable
  public void setIData(IData id)
  {
    IDataCursor idhc = id.getCursor();
    // A missing key decodes as false rather than leaving the old value in place.
    String val = "false";
    if (idhc.first(KEY_MBOOLEAN))
      val = (String)idhc.getValue();
    // Any stored text other than "true", ignoring case, decodes as false.
    setValue(toBoolean(val));
  }

  public IData getIData()
  {
    // The single entry holds the text "true" or "false" under the key "MBoolean", which is the
    // form setIData reads back.
    IData id = IDataFactory.create(1);
    IDataCursor idc = id.getCursor();
    idc.insertAfter(KEY_MBOOLEAN, this.toString());
    // The cursor is released before the data is returned, so callers get the data without an open
    // cursor.
    idc.destroy();
    return id;
  }

}
