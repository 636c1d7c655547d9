/*
 * Stand-in for the maker's utility library (com.softwareag.util), which is not
 * published: own code, only the members the project calls.
 */
package com.softwareag.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.coder.IDataCodable;

/**
 * A map-like view of an IData: get and put by key (put replaces the first entry of the
 * key or appends one), with typed getters that convert the value.
 */
public class IDataMap {

    private final IData data;

    public IDataMap() {
        this(IDataFactory.create());
    }

    public IDataMap(IData data) {
        this.data = data == null ? IDataFactory.create() : data;
    }

    /** The IData behind this map. */
    public IData getIData() {
        return data;
    }

    public Object get(String key) {
        IDataCursor c = data.getCursor();
        try {
            return c.first(key) ? c.getValue() : null;
        } finally {
            c.destroy();
        }
    }

    public void put(String key, Object value) {
        IDataCursor c = data.getCursor();
        try {
            if (c.first(key))
                c.setValue(value);
            else {
                c.last();
                c.insertAfter(key, value);
            }
        } finally {
            c.destroy();
        }
    }

    public boolean isEmpty() {
        IDataCursor c = data.getCursor();
        try {
            return !c.first();
        } finally {
            c.destroy();
        }
    }

    public String getAsString(String key) {
        Object o = get(key);
        return o == null ? null : o.toString();
    }

    public String getAsString(String key, String dflt) {
        String s = getAsString(key);
        return s == null ? dflt : s;
    }

    /** The value as a Boolean: a Boolean as it is, a String by Boolean.valueOf, else null. */
    public Boolean getAsBoolean(String key) {
        Object o = get(key);
        if (o instanceof Boolean)
            return (Boolean) o;
        if (o instanceof String)
            return Boolean.valueOf(((String) o).trim());
        return null;
    }

    public Boolean getAsBoolean(String key, Boolean dflt) {
        Boolean b = getAsBoolean(key);
        return b == null ? dflt : b;
    }

    /** The value as an int: a Number's int value, a String parsed; 0 when missing. */
    public int getAsInteger(String key) {
        Object o = get(key);
        if (o instanceof Number)
            return ((Number) o).intValue();
        return o == null ? 0 : Integer.parseInt(o.toString().trim());
    }

    public IData getAsIData(String key) {
        return toIData(get(key));
    }

    public IData[] getAsIDataArray(String key) {
        Object o = get(key);
        if (o instanceof IData[])
            return (IData[]) o;
        if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            IData[] r = new IData[a.length];
            for (int i = 0; i < a.length; i++)
                r[i] = toIData(a[i]);
            return r;
        }
        IData one = toIData(o);
        return one == null ? null : new IData[] { one };
    }

    private static IData toIData(Object o) {
        if (o instanceof IData)
            return (IData) o;
        if (o instanceof IDataCodable)
            return ((IDataCodable) o).getIData();
        if (o instanceof IDataPortable)
            return ((IDataPortable) o).getAsData();
        return null;
    }
}
