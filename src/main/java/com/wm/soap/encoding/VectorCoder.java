/*
 * Converts between a java.util.Vector and an IData document in both directions. breakup appends
 * each element, in vector order, under the same key IDATA_ITEM_KEY. createContainer walks any
 * IData back into a Vector, taking every value in cursor order and ignoring the keys. main runs a
 * round trip on three mixed elements and prints each stage, showing that the two halves agree.
 */
package com.wm.soap.encoding;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.IComplexTypeCoder;

import java.util.Vector;

/** 
  * Example of a complex type coder, for java.util.Vector.
  * @invisible
  * @X-ifc (VectorCoder)
  * @X-serialVersionUID
  */

public class VectorCoder extends BaseTypeCoder implements IComplexTypeCoder {
    
    /**
     * breakup writes every element under this one key, so the IData holds duplicate keys and
     * depends on cursor order, not key lookup, to keep element order.
     */
    public static final String IDATA_ITEM_KEY = "item";          // representation to IData

    public boolean isSimpleTypeCoder() {
        // we are not a simple type coder
        return false;
    }
    
    public boolean isComplexTypeCoder() {
        // implement to indicate we are complex type coder
        return true;
    }
    
    /**
     * Keys are never checked, so any IData becomes a Vector of its values, not only one built by
     * breakup; an IData with no entries gives an empty Vector.
     */
    public Object createContainer(IData idata) {
        IDataCursor idc = idata.getCursor();
        Vector vec = new Vector(10);
        while (idc.next()) {
            vec.addElement(idc.getValue());
        }
        return vec;
    } 
    
    public IData breakup(Object data) {
        
        Vector vec = (Vector) data;
        IData idata = IDataFactory.create();
        IDataCursor idc = idata.getCursor();
        for (int i = 0; i < vec.size(); i++) {
            // Moving to the last entry before each insert makes every element land after the
            // previous one, which keeps the vector order.
            idc.last();
            idc.insertAfter(IDATA_ITEM_KEY, vec.elementAt(i));
        }
        return idata;
    }
    
    public Class getJavaClass() {
        return Vector.class;
    }
    
    public static void main(String[] args) {
        VectorCoder coder = new VectorCoder();
        Vector v = new Vector();
        v.addElement("foo");
        v.addElement("now is the time for all good men");
        v.addElement(new Integer(123));
        System.out.println("Starting with "+v.toString());
        IData i = coder.breakup(v);
        System.out.println("breakup to "+i.toString());
        Vector v2 = (Vector)coder.createContainer(i);
        System.out.println("Ending with "+v2.toString());
    }
}
