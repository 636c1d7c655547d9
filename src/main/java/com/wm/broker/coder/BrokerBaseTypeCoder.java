package com.wm.broker.coder;

import java.lang.reflect.Array;

public abstract class BrokerBaseTypeCoder{

  private Object _default;

  private int _wireSize; // size of default value on wire (in bytes)

  protected boolean _verbose;

  public BrokerBaseTypeCoder(Object defaultValue, int wireSize){
    _default = defaultValue;
    _wireSize = wireSize;
    // Reads the JVM system property, not an environment variable; false unless it is set to
    // "true".
    _verbose = Boolean.getBoolean("watt.core.brokerTypeCoder.verbose");
  }

  public abstract String getJavaClassName();

  /**
   * Index n gives the class-name prefix for an n-dimensional object array, covering 0 to 10
   * dimensions.
   */
  private static final String[] DIMENSION_PREFIX = { "", "[L", "[[L", "[[[L",
    "[[[[L", "[[[[[L",  "[[[[[[L", "[[[[[[[L",
   "[[[[[[[[L" , "[[[[[[[[[L" , "[[[[[[[[[[L"};

  /**
   * Returns the class of an array with <i>dimensions</i> dimensions of
   * this coder's Java class (the class itself for 0), or null if it
   * cannot be loaded.
   */
  private Class getJavaClass(int dimensions){
    if(dimensions < 0 || dimensions > 255){
      throw new IllegalArgumentException();
    }
    String className = new String("");
    // check to see if the prefixTable contains the name
    if(dimensions == 0){
      className = getJavaClassName();
    }else if(dimensions < DIMENSION_PREFIX.length){
      // For example, 2 dimensions of java.lang.String gives "[[Ljava.lang.String;".
      className = DIMENSION_PREFIX[dimensions] + getJavaClassName() + ';';
    }else{
      // 11 to 255 dimensions build the same prefix by hand; 255 is the JVM limit.
      StringBuffer sb = new StringBuffer();
      for(int i=0;i<dimensions;i++){
        sb.append('[');
      }
      sb.append('L');
      sb.append(getJavaClassName());
      sb.append(';');
      className = sb.toString();
    }
    Class clazz = null;
    try{
      clazz = Class.forName(className);
    }catch(Exception ex){
    }
    return clazz;
  }

  public Object createArray(int dimensions, int length){

    Object array = null;
    try {
       // An unloadable class passes null here; that exception or a negative length makes the
       // result null.
       array = Array.newInstance(getJavaClass(dimensions), length);
    } catch (IllegalArgumentException iae){
    } catch (NullPointerException npe){
    } catch (NegativeArraySizeException nase){}
    return array;
  }

  public Object getDefaultValue(){
    return _default;
  }

  public void skipDefaultValue(BytePoolReader reader){
    reader.skip(_wireSize);
  }


  protected static void log(String msg){
    System.out.println("\\TYPE-coder\\ > " + msg);
  }

}
