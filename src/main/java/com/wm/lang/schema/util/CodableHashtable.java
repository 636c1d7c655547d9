package com.wm.lang.schema.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Values coded Hashtable. In addition to storing ValuesCodable
 * objects, this also stores the class name of each object.
 * That way when the table is decoded it can automatically
 * instantiate objects of the correct class.
 * 
*/
public class CodableHashtable extends Hashtable implements ValuesCodable, com.wm.util.Showable, IDataPortable
{
    /**
     * These two key names form the encoded layout shared by getValues, getAsData and both
     * decoders; changing either breaks decoding of data already encoded.
     */
    public static final String KEY_TABLE = "table";
    public static final String KEY_JAVA_CLASS = "classname";
    
    /**
     * Constructs an empty CodableHashtable.
     */
    public CodableHashtable()
    {
        super();
    }
    
    /**
     * Constructs an empty CodableHashtable.
     */
    public CodableHashtable(int initialCapacity)
    {
        super(initialCapacity);
    }
    
    /**
     * Constructs an empty CodableHashtable.
     */
    public CodableHashtable(int initialCapacity, float loadFactor)
    {
        super(initialCapacity, loadFactor);
    }
    
    /**
     * Constructs and initialize a CodableHashtable object from a given IData object.
     * 
     * @param   values  An IData object. Note that this object must be formatted
     *                  according to the CodableHashtable specification.
     */
    public CodableHashtable(IData values)
    {
        // A null argument leaves the table empty instead of failing.
        this();
        if (values != null)
            setFromData(values);
    }

    // ----------------------------------------------------------------------
    // *********************** valuesCodable interface ***********************
    // ----------------------------------------------------------------------
    
    /**
     * Encodes the object's state in a form that can subsequently be decoded
     * with setValues.
     *
     * @return an encoded representation of the object's state
     * 
     * @see #setValues
     */
    public Values getValues()
    {
    	// Only values that implement ValuesCodable are encoded, and keys are not kept; decoding
    	// rebuilds keys through Entry.addTo.
    	Vector v = new Vector();
        Enumeration objects = elements();
        Object object = null;
        Values values = null;

        while (objects.hasMoreElements())
        {
            object = objects.nextElement();
            if (object instanceof ValuesCodable)
            {
                values = ((ValuesCodable) object).getValues();
                // The class name is written into each entry's own encoded Values, so a member
                // already named classname would be overwritten.
                values.put(KEY_JAVA_CLASS, object.getClass().getName());
                v.addElement(values);
            }
        }

        // Entries are stored in Hashtable enumeration order, which is not stable across runs.
        Object[][] objs = { { KEY_TABLE, v } };
        return new Values(objs);
    }

    /**
     * Decodes the state of the object from the values object that is passed.
     *
     * @param params the data to decode when initializing the state of the object
     * 
     * @see #getValues
     */
    public void setValues(Values params)
    {
        // Clearing runs before validation, so input without a usable table still leaves this table
        // empty.
        this.clear();	//empty old hashtable if any
        
        Object object = params.get(KEY_TABLE);
        if (object == null || !(object instanceof Vector))
            return;
            
        Vector v = (Vector) object;
        int finalSize = v.size();
        for (int i = 0; i < finalSize; i++)
        {
            object = v.elementAt(i);
            // Elements that are null or not Values are skipped one at a time, so one bad element
            // does not stop decoding of the rest.
            if (object == null || !(object instanceof Values))
                continue;
            
            Values p = (Values) object;
            String className = p.getString(KEY_JAVA_CLASS);
            if (className == null)
                continue;

            try
            {
                // entryClass returns null for classes that are not Entry types, and those are
                // skipped before any instance is created.
                Class classDefinition = entryClass(className);
                if (classDefinition == null)
                    continue;
                // Needs a public no-argument constructor; any failure here or in the calls below
                // is swallowed and that element is dropped.
                object = classDefinition.newInstance();
                customize(object);

                // check to see if it implements the necessary interface(s)
                if (object instanceof ValuesCodable)
                    ((ValuesCodable) object).setValues(p);
                // An object that is not an Entry is decoded but never added, because only addTo
                // puts it into this table.
                if (object instanceof com.wm.lang.schema.util.Entry)
                    ((com.wm.lang.schema.util.Entry) object).addTo(this);
            }
            catch (Exception ex)
            {
                // ignore any errors
            }
        }
    }
    
    /**
     * Resolves the named class without initializing it and returns it only
     * if its instances can be added to this table as entries.
     */
    private static Class entryClass(String className) throws ClassNotFoundException
    {
        // Passing false loads the class without running its static initializers, so a named class
        // that is not an Entry never runs its code.
        Class c = Class.forName(className, false, CodableHashtable.class.getClassLoader());
        if (!com.wm.lang.schema.util.Entry.class.isAssignableFrom(c))
            return null;
        return c;
    }

    /**
     * Lets calling code customize objects found in this hashtable
     * before {@link ValuesCodable#setValues setValues} is called.
     * @param obj
     */
    public void customize(Object obj)
    {       
    }

    
    // ----------------------------------------------------------------------
    // *********************** iDataPortable interface ***********************
    // ----------------------------------------------------------------------
    
    /**
     * Encodes the object's state in a form that can subsequently be decoded
     * with setFromData.
     *
     * @return an encoded representation of the object's state
     * 
     * @see #setFromData
     */
    public IData getAsData()
    {
    	// Mirrors getValues but uses IDataPortable; values that are only ValuesCodable are left
    	// out of this encoding.
    	Vector v = new Vector();
        Enumeration objects = elements();
        Object object = null;
        IData values = null;
        IDataCursor cursor = null;

        while (objects.hasMoreElements())
        {
            object = objects.nextElement();
            if (object instanceof IDataPortable)
            {
                values = ((IDataPortable) object).getAsData();
                cursor = values.getCursor();
                IDataUtil.put(cursor, KEY_JAVA_CLASS, object.getClass().getName());
                // The cursor is released before the element is stored, so no cursor stays open on
                // it.
                cursor.destroy();
                v.addElement(values);
            }
        }

        Object[][] objs = { { KEY_TABLE, v } };
        return IDataFactory.create(objs);
    }

    /**
     * Decodes the state of the object from the values object that is passed.
     *
     * @param values the data to decode when initializing the state of the object
     * 
     * @see #getAsData
     */
    public void setFromData(IData values)
    {   
        // The IData argument must not be null here; only the IData constructor checks for null.
        this.clear();   //empty old hashtable if any
        
        IDataCursor cursor = values.getCursor();
        Object object = IDataUtil.get(cursor, KEY_TABLE);
        cursor.destroy();

        if (object == null || !(object instanceof Vector))
            return;
            
        Vector v = (Vector) object;
        int finalSize = v.size();
        for (int i = 0; i < finalSize; i++)
        {
            object = v.elementAt(i);
            // Elements that are not IData are skipped, so input written by getValues, whose
            // elements are Values, decodes only where those also count as IData.
            if (object == null || !(object instanceof IData))
                continue;
            
            IData p = (IData) object;
            cursor = p.getCursor();
            // A classname value that is not a String throws ClassCastException here, outside the
            // try block, and that exception reaches the caller.
            String className = (String) IDataUtil.get(cursor, KEY_JAVA_CLASS);
            cursor.destroy();
            if (className == null)
                continue;

            try
            {
                Class classDefinition = entryClass(className);
                if (classDefinition == null)
                    continue;
                object = classDefinition.newInstance();
                customize(object);

                // check to see if it implements the necessary interface(s)
                if (object instanceof IDataPortable)
                    ((IDataPortable) object).setFromData(p);
                else if (object instanceof ValuesCodable)
                    ((ValuesCodable) object).setValues(Values.use(p));
                if (object instanceof com.wm.lang.schema.util.Entry)
                    ((com.wm.lang.schema.util.Entry) object).addTo(this);
            }
            catch (Exception ex)
            {
                // ignore any errors
            }
        }
    }

    
    // ----------------------------------------------------------------------
    // *********************** showable interface ***********************
    // ----------------------------------------------------------------------
    
    /**
     * Returns a Values representation of this objects content.
     * 
     * @return a Values representation of this objects content, or null if empty.
     */
    public synchronized Values getView() 
    {
        int finalSize = this.size();

        // An empty table gives null rather than an empty array.
        if (finalSize < 1) 
            return null;

        Values[] p = new Values[finalSize];
        Object object = null;
        Enumeration keys = this.elements();

        int i = 0;
        while(keys.hasMoreElements()) 
        {
            object = keys.nextElement();
            // Every value must implement Showable, or the cast throws ClassCastException.
            p[i] = ((com.wm.util.Showable)object).getView();
            i++;
        }

        Object[][] objs = { { KEY_TABLE, p } };
        return new Values(objs);
    }
    
    
    public static Values[] retrieveValuesArray(Values params)
    {
        if (params == null) return null;
        
        // Returns null when the table key is absent.
        return params.getValuesArray(KEY_TABLE);
    }

    public static IData[] retrieveIDataArray(IData params)
    {
        if (params == null) return null;
        
        IDataCursor cursor = params.getCursor();
        // Expects an IData array under the key; the Vector written by getAsData does not fit this
        // cast and throws ClassCastException.
        IData[] values = (IData[]) IDataUtil.get(cursor, KEY_TABLE);
        cursor.destroy();
        
        return values;
    }
}
