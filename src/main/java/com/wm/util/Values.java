/*
 * Wraps an IData store with map-style access: each read or write opens a cursor on the held store,
 * positions it by key and destroys it before returning. Values read through get are rewrapped, so
 * nested IData and IData arrays come back as Values and Values arrays. The typed getters and the
 * slash-path methods getNode and putNode rely on that to walk nested records. Beside the store it
 * keeps a private-data table that cursors never see, a counter for generated keys, and a sort key
 * that compare uses to order Values by a String field.
 */
package com.wm.util;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.util.coder.Codable;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Wrapper around an IData store with handier access methods, such as typed getters,
 * slash-separated node paths, private data and sorting by a key.
 */
public class Values implements IData, Sortable, Codable, Serializable {

    /**
     * Fixed Java serialization stream identifier; changing it makes previously serialized Values
     * unreadable.
     */
    static final long serialVersionUID = -8399639587698064529L;

    /** Version control */
    final int version = 1;

    /** The stored data */
    IData data;

    /** Private data */
    Hashtable<String, Object> privData;

    /** Next tmp number */
    int nextNum = 0;

    /** Sort key */
    String sortKey = "name";

    /** Guards toString against recursion */
    private boolean recurse_flag = false;

    /** debug flag */
    static final boolean debug = false;

    /** For sharing */
    private Values(IData data) {
        // Reached only through use, which passes a non-null IData that is not already a Values, so
        // the wrapper shares the caller's store instead of copying it.
        this.data = data;
    }

    /** No-op for compatibility with IData */
    public void setErrorMode(int m) {
    }

    /** No-op for compatibility with IData (returns null) */
    public DataException getLastError() {
        // Nothing is ever recorded here, so callers polling for an error always see null.
        return null;
    }

    /** No-op for compatibility with IData (returns false) */
    public boolean isSharedData() {
        return false;
    }

    /** Get the value for the key, wrapping IData values as Values. */
    public synchronized Object get(String key) {
        // A fresh cursor per lookup; first(key) stops on the earliest entry with that key, so when
        // the store holds duplicate keys only the first value is returned.
        IDataCursor item = data.getCursor();
        Object val = null;
        if (item.first(key))
            val = item.getValue();
        // The cursor is destroyed before wrapping, on both the found and the missing path.
        item.destroy();
        // Wrapping happens on every read, so the store keeps the raw IData while each get of such
        // a key hands out a new Values wrapper around the same store.
        val = wrap(val);
        return val;
    }

    /** Wrap IData objects into Values */
    private Object wrap(Object data) {
        // Already wrapped values pass through unchanged; an IData array becomes a new Values array
        // of the same length, e.g. an IData[2] yields a Values[2] whose entries wrap the same two
        // stores. Unlike wrapIData, other Object arrays and Vectors are returned untouched.
        Object ret = data;
        if (data instanceof Values || data instanceof Values[])
            ret = data;
        else if (data instanceof IData) {
            ret = use((IData) data);
        } else if (data instanceof IData[]) {
            IData[] iArray = (IData[]) data;
            Values[] vArray = new Values[iArray.length];
            for (int i = 0; i < iArray.length; i++) {
                vArray[i] = use(iArray[i]);
            }
            ret = vArray;
        }
        return ret;
    }

    /** Wrap IData objects into Values */
    public static Object wrapIData(Object data) {
        // Recursive public variant of wrap: besides IData and IData arrays it descends into other
        // Object arrays and Vectors and replaces their elements in place, so the caller's own
        // array or Vector is modified and returned, not copied. The IData[] branch sits before the
        // Object[] branch so that the result is a Values[] typed array.
        if (data instanceof Values || data instanceof Values[])
            return data;

        else if (data instanceof IData)
            return use((IData) data);

        else if (data instanceof IData[]) {
            IData[] old = (IData[]) data;
            Values[] obj = new Values[old.length];
            for (int i = 0; i < old.length; i++)
                obj[i] = use(old[i]);
            return obj;
        } else if (data instanceof Object[]) {
            Object[] old = (Object[]) data;
            for (int i = 0; i < old.length; i++)
                old[i] = wrapIData(old[i]);
            return old;
        } else if (data instanceof Vector) {
            Vector<Object> v = (Vector<Object>) data;
            int size = v.size();
            for (int i = 0; i < size; i++) {
                Object o1 = v.elementAt(i);
                Object o2 = wrapIData(o1);
                // Only elements that actually changed are written back, so a Vector with nothing
                // to wrap is left as it was.
                if (o1 != o2)
                    v.setElementAt(o2, i);
            }
            return data;
        } else
            return data;
    }

    /** Set the value for the key, appending the key if it is new. Returns the old value. */
    public synchronized Object put(String key, Object value) {
        // A null key is rejected before any cursor is opened; an existing key has its first
        // entry's value replaced in place, keeping its position, and the old value is returned
        // raw, not wrapped.
        if (key == null)
            throw new IllegalArgumentException("Data key is null");
        IDataCursor item = data.getCursor();
        if (item.first(key)) {
            Object res = item.getValue();
            item.setValue(value);
            item.destroy();
            return res;
        } else {
            // Moving to the last entry before insertAfter is what places a new key at the end, so
            // keys keep their insertion order.
            item.last();
            item.insertAfter(key, value);
            item.destroy();
            return null;
        }
    }

    /** Remove from IData store */
    public synchronized Object remove(String key) {
        // Deletes only the first entry with the key and returns its value raw, so a removed IData
        // comes back as IData rather than Values as get would give.
        IDataCursor item = data.getCursor();
        if (item.first(key)) {
            Object res = item.getValue();
            item.delete();
            item.destroy();
            return res;
        } else {
            item.destroy();
            return null;
        }
    }

    /** Rename properly, allowing for the possibility that the new key already exists */
    public synchronized void renameKey(String oldkey, String newkey) {
        // item2 first deletes any existing entry under newkey so the rename cannot leave two
        // entries with that name, then item1 relabels oldkey in place, keeping its position. The
        // equality test skips the delete when both names are the same, which would otherwise
        // remove the very entry being renamed. If oldkey is absent, an existing newkey entry is
        // still deleted.
        IDataCursor item1 = data.getCursor();
        IDataCursor item2 = data.getCursor();
        if ((newkey == null || !newkey.equals(oldkey)) && item2.first(newkey))
            item2.delete();
        if (item1.first(oldkey))
            item1.setKey(newkey);
        item1.destroy();
        item2.destroy();
    }

    /** Use to determine whether value is in the IData store */
    public synchronized boolean contains(Object value) {
        // Linear scan over every entry's value using equals, where null matches only null; values
        // are compared raw, so a stored IData is not wrapped first.
        IDataCursor next = data.getCursor();
        while (next.next()) {
            Object ref = next.getValue();
            if (value == null || ref == null) {
                if (ref == value)
                    return true;
            } else if (value.equals(ref))
                return true;
        }
        return false;
    }

    /** Use to determine whether the key is in the IData store */
    public synchronized boolean containsKey(String key) {
        // Tests key presence only, so a key stored with a null value still counts.
        boolean ret = false;
        IDataCursor cursor = data.getCursor();
        if (cursor.first(key))
            ret = true;
        cursor.destroy();
        return ret;
    }

    /** Number of keys */
    public synchronized int size() {
        // Counts entries, so each duplicate key adds one.
        IDataIndexCursor cursor = data.getIndexCursor();
        int ret = cursor.count();
        cursor.destroy();
        return ret;
    }

    /** Enumeration of the keys of the underlying IData store. */
    public synchronized Enumeration<String> keys() {
        // The cursor is handed to the enumerator, which owns it from here; this method does not
        // destroy it.
        return new IDataKeyEnumerator(data.getCursor());
    }

    /** Enumeration of the elements of the underlying IData store */
    public synchronized Enumeration elements() {
        return new IDataValueEnumerator(data.getCursor());
    }

    /** Get the actual IData instance we are handling */
    public IData getIData() {
        return data;
    }

    /** Use to wrap the IData */
    public static Values use(IData data) {
        // Null and existing Values come back unchanged, so use never wraps twice; any other IData
        // gets a new wrapper sharing its store, so writes through the wrapper change the original.
        if (data instanceof Values || data == null)
            return (Values) data;
        else
            return new Values(data);
    }

    /**
     * Create empty Values
     */
    public Values() {
        // Passes -1 so that the initial size is left to IDataFactory.create.
        this(-1);
    }

    /**
     * Initialize Values from a hashtable. Copies the hashtable contents to IData.
     */
    public Values(Hashtable h) {
        this();
        // Entries arrive in the Hashtable's enumeration order, which need not match the order they
        // were added to it.
        copyFrom(h);
    }

    /**
     * Create Values with the given size passed to the IData factory
     */
    public Values(int size) {
        data = IDataFactory.create(size);
    }

    /**
     * Allocates a Values from a two-dimension array of Objects, key-value pairs.
     */
    public Values(Object[][] values) {
        this();
        // Rows that are not exactly key-value pairs, or whose value is null, are skipped; e.g.
        // {{"a","1"},{"b",null},{"c"}} stores only a=1. The key is cast to String, so a non-String
        // key throws ClassCastException and a null key reaches put's IllegalArgumentException.
        for (int i = 0; i < values.length; i++) {
            if (values[i].length == 2 && values[i][1] != null) {
                put((String) values[i][0], values[i][1]);
            }
        }
    }

    // //////////////////////////////////////////////////////////
    // Sortable interface
    // //////////////////////////////////////////////////////////

    /** Get the value map keys */
    public synchronized String[] getValueKeys() {
        // Drains keys() into a list, so the array follows store order and repeats any duplicate
        // key.
        java.util.List<String> keys = Collections.list(keys());
        return keys.toArray(new String[keys.size()]);
    }

    /** Get the Sortable values */
    public Object getValue(String vn) {
        // Goes through get, so nested IData comes back wrapped.
        return (get(vn));
    }

    /**
     * Set the values
     */
    public void setValue(String vn, Object value) {
        put(vn, value);
    }

    // //////////////////////////////////////////////////////////
    // end Sortable interface
    // //////////////////////////////////////////////////////////

    /** This takes this.sortKey into account */
    public synchronized int compare(Sortable compareTo, boolean reverse, int column) {
        // Ignores reverse and column: each side supplies the String stored under its own sort key,
        // and the two are compared lexicographically, e.g. name="b" against name="a" gives a
        // positive result. A missing or non-String value on either side, or a non-Values argument,
        // yields 0, so such items sort as equal.
        if (compareTo instanceof Values) {
            String skey = getSortKeyValue();
            String ctskey = ((Values) compareTo).getSortKeyValue();
            if (skey != null && ctskey != null)
                return skey.compareTo(ctskey);
            else
                return 0;
        } else
            return 0;
    }

    /** Get the sort key */
    public String getSortKey() {
        return sortKey;
    }

    /** Get the sort key value */
    public String getSortKeyValue() {
        // A value that is not a String, such as a number or nested Values, yields null here.
        Object o = get(sortKey);
        if (o instanceof String)
            return (String) o;
        else
            return null;
    }

    /** Set the sort key */
    public void setSortKey(String key) {
        this.sortKey = key;
    }

    /** Local private data */
    public Object getPrivate(String key) {
        // Private data lives only in privData, never in the IData store, so cursors, keys, size
        // and equals never see it.
        return (privData == null ? null : privData.get(key));
    }

    /** Local private data */
    public void setPrivate(String key, Object val) {
        // Created lazily with a small capacity; Hashtable rejects null keys and values, so a null
        // key or value throws NullPointerException.
        if (privData == null)
            privData = new Hashtable<String, Object>(3);
        privData.put(key, val);
    }

    /** Local private data */
    public void removePrivate(String key) {
        // Does nothing until some private data has been set.
        if (privData != null)
            privData.remove(key);
    }

    /** For copying the private data */
    public void copyPrivateDataFrom(Values that) {
        // Merges entry by entry into this object's own table, overwriting equal keys, whereas
        // clone and copyFrom share the other table outright.
        if (that == null || that.privData == null)
            return;
        if (privData == null)
            privData = new Hashtable<String, Object>(3);
        Enumeration<String> e = that.privData.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            privData.put(key, that.privData.get(key));
        }
    }

    /** Put a value with an automated key */
    public Object put(Object value) {
        // Generated keys are "__" plus a per-instance counter, e.g. "__0" then "__1"; the counter
        // is not checked against existing keys, so a key already named that way is replaced.
        return put("__" + (nextNum++), value);
    }

    /** Put the int as a String */
    public Object put(String key, int value) {
        // Stored as decimal text, e.g. put("n", 42) stores "42", which getInt parses back.
        return put(key, Integer.toString(value));
    }

    /** Put the long as a String */
    public Object put(String key, long value) {
        return put(key, Long.toString(value));
    }

    // -------------------------------------------------
    // Typed Getters
    // -------------------------------------------------

    /** Get the Values for this key, null if not compatible */
    public Values getValues(String key) {
        // Relies on get's wrapping: a stored IData comes back as Values, while any other type
        // gives null.
        Object o = get(key);
        if (o instanceof Values) {
            return (Values) o;
        } else
            return null;
    }

    /** Get the array of values, null if not compatible */
    public Values[] getValuesArray(String key) {
        // A Table is converted through its own getValues; other types give null.
        Object o = get(key);
        if (o instanceof Values[])
            return (Values[]) o;
        else if (o instanceof Table)
            return ((Table) o).getValues();
        else
            return null;
    }

    /** Get the string, null if not present */
    public String getString(String key) {
        // Non-String values fall back to toString, so an Integer returns its digits and a nested
        // Values returns its formatted dump.
        Object o = get(key);
        if (o instanceof String)
            return (String) o;
        else if (o == null)
            return null;
        else
            return o.toString();
    }

    /** Get the trimmed string, null if it is empty after trimming */
    public String getNonEmptyString(String key) {
        // E.g. "  " trims to "" and gives null, while " a " gives "a".
        String s = getTrimmedString(key);
        s = (s != null && s.length() == 0 ? null : s);
        return s;
    }

    /** Get trimmed string */
    public String getTrimmedString(String key) {
        String s = getString(key);
        return (s == null ? s : s.trim());
    }

    /** Get the string array, null if not compatible */
    public String[] getStringArray(String key) {
        // Only an exact String[] matches; an Object[] that happens to hold Strings gives null.
        Object o = get(key);
        if (o instanceof String[]) {
            return (String[]) o;
        } else
            return null;
    }

    /** Get the string table, null if not compatible */
    public String[][] getStringTable(String key) {
        Object o = get(key);
        if (o instanceof String[][])
            return (String[][]) o;
        else
            return null;
    }

    /** Get the int from the object, -1 if not an int */
    public int getInt(String key) {
        // -1 doubles as the missing marker, so a stored -1 cannot be told apart from an absent or
        // unparsable key.
        return getInt(key, -1);
    }

    /** Get the int from the object, def if not an int */
    public int getInt(String key, int def) {
        Object o = get(key);
        if (o == null)
            return def;
        // Parses the value's toString, so both an Integer and "42" work; any failure, e.g. "4.2"
        // or a number beyond int range, returns def.
        try {
            return Integer.parseInt(o.toString());
        } catch (Exception e) {
            return def;
        }
    }

    /** Get the long value */
    public long getLong(String key) {
        return getLong(key, -1);
    }

    /** Get the long from the object, def if not a long */
    public long getLong(String key, long def) {
        Object o = get(key);
        if (o == null)
            return def;
        try {
            // Same as getInt but with Long.parseLong, so "9999999999" parses here although getInt
            // would return its default.
            return Long.parseLong(o.toString());
        } catch (Exception e) {
            return def;
        }
    }

    /** Get a boolean, false if not compatible */
    public boolean getBoolean(String key) {
        // Strings go through the Boolean(String) constructor, which is true only for "true"
        // ignoring case, so "yes" or "1" read as false.
        Object o = get(key);
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        else if (o instanceof String)
            return new Boolean((String) o).booleanValue();
        else
            return false;
    }

    /**
     * Get the value by index, null if out of bounds. Relatively expensive. The IData store can be navigated much more
     * efficiently using an enumerator.
     */
    public synchronized Object get(int index) {
        // Indexes at or past the end give null; a negative index skips the loop below and returns
        // the first entry's value. The result is returned raw, not wrapped as get(String) does.
        if (index >= size())
            return null;

        IDataCursor item = data.getCursor(); // position at beginning of IData store.
        item.first();
        // Walks index steps from the first entry, so cost grows with the index: get(3) calls first
        // and then next three times.
        for (int i = 0; i < index; i++) // return the ith one.
            item.next();
        return item.getValue();
    }

    /**
     * Get the value from this name. This method uses slash separators.
     */
    public Object getNode(String name) {
        // Each slash segment names a key, optionally with a bracketed index such as "items[2]".
        // The walk descends through nested Values, returns null once a key is missing, and returns
        // the first non-Values value it reaches even if segments remain. E.g. "order/items[1]/id"
        // reads order, takes element 1 of its items array, then reads id from that Values.
        if (name == null || name.length() == 0)
            return null;

        StringTokenizer st = new StringTokenizer(name, "/");
        Values nextVal = this;
        Object next = null;
        while (st.hasMoreTokens()) {
            int index = -1;
            String t = st.nextToken();
            int iPos;
            // The bracket must follow at least one character, so a segment starting with "[" is
            // used as a plain key. A missing "]" or non-numeric index throws from substring or
            // parseInt.
            if ((iPos = t.indexOf('[')) > 0) {
                int iePos = t.indexOf(']', iPos);
                index = Integer.parseInt(t.substring(iPos + 1, iePos));
                t = t.substring(0, iPos);
            }
            next = nextVal.get(t);
            if (next == null)
                return null;
            // The index applies only when the value is an array; an index past its end throws
            // ArrayIndexOutOfBoundsException, and an array reached without an index is returned at
            // once.
            if (next instanceof Object[] && index >= 0)
                next = ((Object[]) next)[index];
            if (next instanceof Values)
                nextVal = (Values) next;
            else
                return next;
        }
        return next;

    }

    /**
     * Put the node into this name, creating intermediate Values if reqd. onto
     * the following branches. This method uses slash separators.
     */
    public Object putNode(String name, Object value) {
        // Intermediate segments are resolved or created and only the last segment is written,
        // through put on the innermost Values; brackets on the last segment stay part of the key.
        // The result is the intermediate node last walked into, or null for a one-segment path,
        // not the replaced value. If an intermediate resolves to anything but Values, that value
        // is returned and nothing is written.
        if (name == null || name.length() == 0)
            return null;

        StringTokenizer st = new StringTokenizer(name, "/");
        Values nextVal = this;
        Object next = null;
        while (st.hasMoreTokens()) {
            int index = -1;
            boolean array = false;
            String t = st.nextToken();
            // Only intermediate segments are parsed for an index.
            if (st.hasMoreTokens()) {
                int iPos;
                if ((iPos = t.indexOf('[')) > 0) {
                    array = true;
                    int iePos = t.indexOf(']', iPos);
                    index = Integer.parseInt(t.substring(iPos + 1, iePos));
                    t = t.substring(0, iPos);
                }
                next = nextVal.get(t);
                if (next == null) {
                    // A missing intermediate key becomes an empty Values, or a Values array of
                    // length max(0, index + 1) holding an empty Values at the index when the
                    // segment has a bracket. For example, "x[3]/y" creates a Values[4] with a
                    // Values at 3.
                    if (array) {
                        Values[] arr = new Values[Math.max(0, index + 1)];
                        if (index >= 0)
                            arr[index] = new Values();
                        next = arr;
                    } else
                        next = new Values();
                    // The new node is stored before descending into it, so later segments write
                    // into a node already attached to this tree.
                    nextVal.put(t, next);
                }
                // When an existing array has no element at the index, next becomes null and the
                // method returns null without writing the value.
                if (next instanceof Object[] && index >= 0)
                    next = ((Object[]) next)[index];
                if (next instanceof Values)
                    nextVal = (Values) next;
                else
                    return next;
            } else {
                // Last segment: put replaces an existing key in place or appends a new one.
                nextVal.put(t, value);
                break;
            }
        }
        return next;
    }

    /**
     * True if there are no keys.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /** Return the keys, sorted */
    public synchronized Enumeration<String> sortedKeys() {
        // Hands the enumerator a fresh array of the keys taken now, so keys added or removed later
        // do not show in it.
        return new SortedValuesEnumerator(getValueKeys());
    }

    /** Get a distinct hash id for this guy: the hashcode */
    public String getHashId() {
        // Derived from hashCode, returned as decimal text.
        return Integer.toString(hashCode());
    }

    /** Uses every key */
    public synchronized boolean equals(Object in) {
        // Requires the same entry count and, for each key here, the same key there with a value
        // that match accepts. Both values come through get, so nested IData on either side are
        // compared as Values, recursing into this equals. Key order, private data and the sort key
        // play no part.
        if (in == this)
            return true;

        if (in == null || !(in instanceof Values))
            return false;
        Values v = (Values) in;

        if (size() != v.size())
            return false;

        Enumeration<String> e = keys();

        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (!v.containsKey(key))
                return (false);
            Object o = get(key);
            Object ov = v.get(key);
            if (!match(o, ov))
                return false;
        }

        return true;

    }

    private boolean match(Object o1, Object o2) {
        // Null matches only null, and identical references match at once.
        if (o1 == null || o2 == null) {
            if (o1 == o2)
                return true;
            else
                return false;
        }

        if (o1 == o2)
            return true;

        // Codable objects are reduced to their Values or IData form first, so a codable object and
        // the data it produces can match; ValuesCodable is checked before IDataCodable.
        if (!(o1 instanceof IData)) {
            if (o1 instanceof ValuesCodable)
                o1 = ((ValuesCodable) o1).getValues();
            else if (o1 instanceof IDataCodable)
                o1 = ((IDataCodable) o1).getIData();
            else if (o1 instanceof IDataPortable)
                o1 = ((IDataPortable) o1).getAsData();
        }

        if (!(o2 instanceof IData)) {
            if (o2 instanceof ValuesCodable)
                o2 = ((ValuesCodable) o2).getValues();
            else if (o2 instanceof IDataCodable)
                o2 = ((IDataCodable) o2).getIData();
            else if (o2 instanceof IDataPortable)
                o2 = ((IDataPortable) o2).getAsData();
        }

        // After that reduction the runtime classes must be identical, so an Integer never matches
        // a Long of equal value and an Object[] never matches a String[] with equal elements.
        if (o1.getClass() != o2.getClass())
            return false;

        if (o1 instanceof Object[]) {
            if (!(o2 instanceof Object[]))
                return false;
            // Object arrays go to the array overload, which recurses into match for each element.
            return match((Object[]) o1, (Object[]) o2);
        } else if (o1 instanceof Vector) {
            if (!(o2 instanceof Vector))
                return false;
            // Vectors of equal size are compared element by element in order, recursing into
            // match.
            Vector v1 = (Vector) o1;
            Vector v2 = (Vector) o2;
            if (v1.size() != v2.size())
                return false;
            Enumeration e1 = v1.elements();
            Enumeration e2 = v2.elements();
            int ctr = 0;
            while (e1.hasMoreElements()) {
                if (!match(e1.nextElement(), e2.nextElement()))
                    return false;
                ctr++;
            }
            return true;

        } else if (o1 instanceof List) {
            if (!(o2 instanceof List))
                return false;
            // Same ordered element walk as for Vector, using the List's elements() enumeration.
            List v1 = (List) o1;
            List v2 = (List) o2;
            if (v1.size() != v2.size())
                return false;
            Enumeration e1 = v1.elements();
            Enumeration e2 = v2.elements();
            int ctr = 0;
            while (e1.hasMoreElements()) {
                if (!match(e1.nextElement(), e2.nextElement()))
                    return false;
                ctr++;
            }
            return true;

        } else if (o1 instanceof int[]) {
            if (!(o2 instanceof int[]))
                return false;
            // Each primitive array is boxed element by element and the boxes are compared by
            // equals in the fall-through branch.
            int[] a1 = (int[]) o1;
            int[] a2 = (int[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Integer(a1[i]), new Integer(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof long[]) {
            if (!(o2 instanceof long[]))
                return false;
            long[] a1 = (long[]) o1;
            long[] a2 = (long[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Long(a1[i]), new Long(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof float[]) {
            if (!(o2 instanceof float[]))
                return false;
            // Boxed comparison follows Float.equals, so NaN matches NaN while 0.0f does not match
            // -0.0f; the double branch below behaves the same way.
            float[] a1 = (float[]) o1;
            float[] a2 = (float[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Float(a1[i]), new Float(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof double[]) {
            if (!(o2 instanceof double[]))
                return false;
            double[] a1 = (double[]) o1;
            double[] a2 = (double[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Double(a1[i]), new Double(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof char[]) {
            if (!(o2 instanceof char[]))
                return false;
            char[] a1 = (char[]) o1;
            char[] a2 = (char[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Character(a1[i]), new Character(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof byte[]) {
            if (!(o2 instanceof byte[]))
                return false;
            byte[] a1 = (byte[]) o1;
            byte[] a2 = (byte[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Byte(a1[i]), new Byte(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof short[]) {
            if (!(o2 instanceof short[]))
                return false;
            short[] a1 = (short[]) o1;
            short[] a2 = (short[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Short(a1[i]), new Short(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof boolean[]) {
            if (!(o2 instanceof boolean[]))
                return false;
            boolean[] a1 = (boolean[]) o1;
            boolean[] a2 = (boolean[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++)
                if (!match(new Boolean(a1[i]), new Boolean(a2[i])))
                    return false;
            return true;

        } else if (o1 instanceof Integer[]) {
            if (!(o2 instanceof Integer[]))
                return false;
            // Null elements must line up on both sides; non-null pairs are re-boxed and compared
            // by value, and the other boxed array branches below follow the same rule.
            Integer[] a1 = (Integer[]) o1;
            Integer[] a2 = (Integer[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Integer(a1[i].intValue()), new Integer(a2[i].intValue())))
                        return false;
            }
            return true;

        } else if (o1 instanceof Long[]) {
            if (!(o2 instanceof Long[]))
                return false;
            Long[] a1 = (Long[]) o1;
            Long[] a2 = (Long[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Long(a1[i].longValue()), new Long(a2[i].longValue())))
                        return false;
            }
            return true;

        } else if (o1 instanceof Float[]) {
            if (!(o2 instanceof Float[]))
                return false;
            Float[] a1 = (Float[]) o1;
            Float[] a2 = (Float[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Float(a1[i].floatValue()), new Float(a2[i].floatValue())))
                        return false;
            }
            return true;

        } else if (o1 instanceof Double[]) {
            if (!(o2 instanceof Double[]))
                return false;
            Double[] a1 = (Double[]) o1;
            Double[] a2 = (Double[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Double(a1[i].doubleValue()), new Double(a2[i].doubleValue())))
                        return false;
            }
            return true;

        } else if (o1 instanceof Character[]) {
            if (!(o2 instanceof Character[]))
                return false;
            Character[] a1 = (Character[]) o1;
            Character[] a2 = (Character[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Character(a1[i].charValue()), new Character(a2[i].charValue())))
                        return false;
            }
            return true;

        } else if (o1 instanceof Byte[]) {
            if (!(o2 instanceof Byte[]))
                return false;
            Byte[] a1 = (Byte[]) o1;
            Byte[] a2 = (Byte[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Byte(a1[i].byteValue()), new Byte(a2[i].byteValue())))
                        return false;
            }
            return true;

        } else if (o1 instanceof Short[]) {
            if (!(o2 instanceof Short[]))
                return false;
            Short[] a1 = (Short[]) o1;
            Short[] a2 = (Short[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Short(a1[i].shortValue()), new Short(a2[i].shortValue())))
                        return false;
            }
            return true;

        } else if (o1 instanceof Boolean[]) {
            if (!(o2 instanceof Boolean[]))
                return false;
            Boolean[] a1 = (Boolean[]) o1;
            Boolean[] a2 = (Boolean[]) o2;
            if (a1.length != a2.length)
                return false;

            for (int i = 0; i < a1.length; i++) {
                if (a1[i] == null && a2[i] != null || a1[i] != null && a2[i] == null)
                    return false;
                if (a1[i] != null && a2[i] != null)
                    if (!match(new Boolean(a1[i].booleanValue()), new Boolean(a2[i].booleanValue())))
                        return false;
            }
            return true;

        } else {
            // Everything else falls back to equals; two Values land here and so go through
            // Values.equals above.
            return o1.equals(o2);
        }
    }

    /**
     * Length is checked first, then each pair is matched, so nested arrays and Values recurse.
     */
    private boolean match(Object[] a1, Object[] a2) {
        if (a1.length != a2.length)
            return false;

        for (int i = 0; i < a1.length; i++)
            if (!match(a1[i], a2[i]))
                return false;

        return true;
    }

    /** Shallow copy; the private data is shared */
    public synchronized Object clone() {
        // Entries are copied through get and put, so a stored IData is placed in the copy as its
        // Values wrapper and nested objects are shared, not copied. A duplicated key collapses to
        // one entry holding the first value, since the second put replaces it. The copy starts
        // with the default sort key and a zero key counter.
        Values copy = new Values();
        Enumeration<String> e = keys();

        while (e.hasMoreElements()) {
            String k = e.nextElement();
            Object o = get(k);
            copy.put(k, o);
        }
        // When this object has private data, both objects share one table, so setPrivate on either
        // shows in the other.
        copy.privData = privData;
        return copy;

    }

    /**
     * Copy the key-value pairs from the given Values object into this Values.
     */
    public Values copyFrom(Values v) {
        // A null source returns null rather than this. Entries are merged through put, replacing
        // matching keys and appending others.
        if (v == null)
            return null;
        Enumeration<String> e = v.keys();

        while (e.hasMoreElements()) {
            String k = e.nextElement();
            put(k, v.get(k));

        }
        // This object's private table is replaced by v's reference, dropping any private data it
        // had, and becomes null when v has none.
        privData = v.privData;
        return this;
    }

    /**
     * Copy the key-value pairs from the given hashtable into this Values.
     */
    public Values copyFrom(Hashtable<String, Object> v) {
        // Unlike the Values overload, private data here is left untouched.
        if (v == null)
            return null;

        Enumeration<String> e = v.keys();
        while (e.hasMoreElements()) {
            String k = e.nextElement();
            put(k, v.get(k));
        }
        return this;
    }

    /**
     * Return a nicely formatted string representation of this Values object.
     */
    public synchronized String toString() {
        // recurse_flag marks a dump in progress, so a Values object that contains itself prints a
        // marker instead of recursing forever.
        if (recurse_flag)
            return " >>> Values object recursed <<< ";
        else
            recurse_flag = true;
        StringBuffer sb = new StringBuffer(" >>>");
        Enumeration e = keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object val = get(key);
            // Array values become "[0]x,[1]y" text, with each element passed through valuesString,
            // so nested Values print through their own toString; e.g. a String array {"a","b"}
            // prints as [0]a,[1]b.
            if (val instanceof Object[]) {
                Object[] v = (Object[]) val;
                StringBuffer ab = new StringBuffer();
                for (int j = 0; j < v.length; j++) {
                    ab.append("[" + j + "]" + valuesString(v[j]) + ((j < v.length - 1) ? "," : ""));
                }
                val = ab.toString();
            }
            // The separator is omitted after the last key, judged by whether the enumeration has
            // more elements.
            sb.append(key + "=" + valuesString(val) + (e.hasMoreElements() ? ", " : ""));
        }
        sb.append("<<< ");
        recurse_flag = false;
        return sb.toString();
    }

    /** Get values string */
    private Object valuesString(Object o) {
        // Codable objects are reduced to their IData form so that the dump shows their data.
        if (!(o instanceof IData)) {
            if (o instanceof IDataCodable)
                o = ((IDataCodable) o).getIData();
            else if (o instanceof IDataPortable)
                o = ((IDataPortable) o).getAsData();
        }
        return o;
    }

    // ////////////////////////////////////////////////////////
    // IData interface
    // ////////////////////////////////////////////////////////

    /**
     * Creates a default implementation of Data.
     */
    public static IData create() {
        // Returns a Values, so callers casting the result also get the helper methods.
        return new Values();
    }

    /**
     * Creates a cursor into this Data
     */
    public IDataCursor getCursor() {
        // Cursors go straight to the wrapped store, so nothing read through them is wrapped and
        // changes are visible to every Values sharing that store.
        return (data.getCursor());
    }

    /**
     * Creates an index cursor into this Data
     */
    public IDataIndexCursor getIndexCursor() {
        return (data.getIndexCursor());
    }

    /**
     * Creates a cursor into this Data
     */
    public IDataTreeCursor getTreeCursor() {
        return (data.getTreeCursor());
    }

    /**
     * Creates a cursor into this Data
     */
    public IDataHashCursor getHashCursor() {
        return (data.getHashCursor());
    }

    /** Creates a cursor into this Data */
    public IDataSharedCursor getSharedCursor() {
        return data.getSharedCursor();
    }

    /** Return a copy */
    public IData copy() {
        // The copy is a plain IData sized by the current entry count, so private data, sort key
        // and key counter are not carried over.
        IData copy = IDataFactory.create(size());
        IDataUtil.copy(data, copy);
        return copy;
    }

    // ////////////////////////////////////////////////////////
    // end IData interface
    // ////////////////////////////////////////////////////////

}
