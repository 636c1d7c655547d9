package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A wM Path processor class for IData
 */

public class IDataWmPathProcessor
{
    static private DeleteMarker marker;

    /**
     * Returns the object at the path location (with best effort bypass).
     * @param the parent under which search begins.
     * @param the path to traverse.
     * @param the data pipeline.
     * @return value at the path location.
     */
    public static Object get(IData parent, WmPathItem pathItem, IData origPipe) {
        return get(parent, pathItem, true, origPipe);
    }

    /**
     * Returns the object at the path location.
     * @param the parent under which search begins.
     * @param the path to traverse.
     * @param a boolean that indicates if best effort should be performeed.
     * @param the data pipeline.
     * @return value at the path location.
     */
    public static Object get(IData parent, WmPathItem pathItem,
		             boolean enableBestEffort, IData origPipe) {
    
	if (parent == null || pathItem == null)
	    return null;
	
	Object value = null;
    
	// path types: 0 = by name, 1 = by position, 2 = nth entry with the name, 3 = not resolvable here
	if (pathItem.getPathType() == WmPathItem.PATH_NAME) {
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    if (cursor.first(key)) {
		value = cursor.getValue();
	    }
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_POSITION) {
	    if (pathItem.getPosition() < 0)
	        return null;
	    IDataCursor cursor = parent.getCursor();
	    if (seek(cursor, pathItem.getPosition())) {
		value = cursor.getValue();
	    }
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_COMBO) {
	    if (pathItem.getPosition() < 0)
	        return null;
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    int position = pathItem.getPosition();
	    //go to the mth object associated with key.
	    boolean success = true;
	    // The loop runs position+1 times because next(key) on a fresh cursor moves to the first
	    // match; position 0 lands on the first entry with that name.
	    for (int m=0; m <= position; m++) {
		if (!cursor.next(key)) {
		    success = false;
		    break;
		}
	    }
	    if (success) {
		value = cursor.getValue();
	    }
	    cursor.destroy();
	}
	else if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX) {
	    return null;
	}

	// perform best effort after traversing path
	if(!(enableBestEffort || dataCheck(value, pathItem))) {
	    value = null;
	}

	// unwrap any WmIDataList items
	if (value instanceof WmIDataList) {
	    value = ((WmIDataList) value).getItems();
        }

	if (pathItem.getArrayIndex() == WmPathItem.INDEX_NONE)
            return value;

	return getByArrayIndex(value, pathItem, origPipe);
    }

    /**
     * Returns true if key is found and the value is compatible with
     * the pathItem.
     * @param the paraent whose children are to be checked.
     * @param the pathItem to be test.
     * @return true or false.
     */
    public static boolean find(IData parent, WmPathItem pathItem) {
	
	if (parent == null || pathItem == null)
	    return false;
	
	boolean found = false;
	
	if (pathItem.getPathType() == WmPathItem.PATH_NAME) {
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    if (cursor.first(key)) {
		found = true;
	    }
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_POSITION) {
	    if (pathItem.getPosition() < 0)
	        return false;
	    IDataCursor cursor = parent.getCursor();
	    if (seek(cursor, pathItem.getPosition())) {
		found = true;
	    }
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_COMBO) {
	    if (pathItem.getPosition() < 0)
	        return false;
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    int position = pathItem.getPosition();
	    //go to the mth object associated with key.
	    found = true;
	    for (int m=0; m <= position; m++) {
		if (!cursor.next(key)) {
		    found = false;
		    break;
		}
	    }
	    cursor.destroy();
	}
	else if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX) {
	    return false;
	}
	return found;
    }

    /**
     * Returns the cursor positioned at the start of the next element.  This will
     * only position the cursor if the pathItem is found in the parent IData.
     * Each successive call to findCursor, for a path i.e. 
     * "pathItem1/pathItem2/pathItem3/...", will position the cursor at the start
     * of the array (for a multi-valued object i.e. String[]) or the first child
     * (for a structure i.e. IData).
     *
     * @param parent the parent under which search begins
     * @param pathItem the pathItem to traverse    
     *
     * @return the cursor positioned at the start of the next element. 
     */
    public static IDataCursor findCursor(IData parent, WmPathItem pathItem) 
    {
	if (parent == null || pathItem == null)
	    return null;
	
	IDataCursor cursor = null;
	boolean found = false;
	
	if (pathItem.getPathType() == WmPathItem.PATH_NAME) {
	    cursor = parent.getCursor();
	    String key = pathItem.getName();
	    if (cursor.first(key)) {
		found = true;
	    }
	    if (!found) {
		cursor.destroy();
		cursor = null;
	    }
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_POSITION) {
	    if (pathItem.getPosition() < 0)
	        return null;
	    cursor = parent.getCursor();
	    if (seek(cursor, pathItem.getPosition())) {
		found = true;
	    }
	 	if (!found) {
		cursor.destroy();
		cursor = null;
	    }
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_COMBO) {
	    if (pathItem.getPosition() < 0)
	        return null;
	    cursor = parent.getCursor();
	    String key = pathItem.getName();
	    int position = pathItem.getPosition();
	    //go to the mth object associated with key.
	    for (int m=0; m <= position; m++) {
		if (!cursor.next(key)) {
		    cursor.destroy();
		    cursor = null;
		    break;
		}
	    }
	}
	else if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX) {
	    return null;
	}
	return cursor;
    } // findCursor


    /**
     * Returns the 0-based position(index) of the child whose name and type match 
     * that of pathItem or -1 if not found.
     * @param the parent where search begins
     * @param the pathItem to be matched.
     * @return the position if found; -1 if not found.
     */
    public static int findByType(IData parent, WmPathItem pathItem) {
	
	if (parent == null || pathItem == null)
	    return -1;
	
	IDataCursor cursor = parent.getCursor();
	int pos = -1;
	boolean found = false;
	while (cursor.next()) {
	    pos++;
	    if (nameCheck(cursor.getKey(), pathItem)
	            && typeCheck(cursor.getValue(), pathItem)) {
		found = true;
		break;
	    }
	}
	cursor.destroy();
	if (found)
	    return pos;
	else
	    return -1;
    }

    /**
     * Return an int array of the index of all children whose name matches name.
     * @param the parent in which to search.
     * @param the name to match.
     * @return the int array of matched index; or null if none found.
     */
    public static int[] findByName(IData parent, String name) {
	
	if (parent == null || name == null)
	    return null;
	
	int index = 0;
	Vector found = new Vector();
	IDataCursor cursor = parent.getCursor();
	while (cursor.next()) {
	    if (name.equals(cursor.getKey())){
	        found.addElement(new Integer(index));
	    }
	    index++;
	}
	
	if (found.isEmpty())
	    return null;
	
	int[] pos = new int[found.size()];
	for (int i=0; i<pos.length; i++) {
	    pos[i] = ((Integer)found.elementAt(i)).intValue();
	}
	return pos;
    }

    /**
     * Returns all children names as a String array or null if none are found.
     * @param the parent under which search begins
     * @return a String array of names or null if none.
     */
    public static String[] getKeys(IData parent) {
	
	if (parent == null)
	    return null;
	
	IDataCursor cursor = parent.getCursor();
	Vector v = new Vector();
	while (cursor.next()) {
	     v.addElement(cursor.getKey());
	}
	if (v.isEmpty())
	    return null;
	String[] keys = new String[v.size()];
	v.copyInto(keys);
	return keys;
    }
    
    /**
     * Returns all children names as a List or null if none are found.
     * @param the parent under which search begins
     * @return a List of names or null if none.
     */
    public static List getKeyList(IData parent) {
        
        if (parent == null)
            return null;
        
        IDataCursor cursor = parent.getCursor();
        ArrayList list = new ArrayList();
        while (cursor.next()) {
             list.add(cursor.getKey());
        }
        cursor.destroy();
       
        if (list.isEmpty())
            return null;
        else
            return list;
    }
    

    /**
     * Tries to put with best effort.
     */
    public static Object put(IData parent, Object value, WmPathItem pathItem, IData origPipe)
    {
	if (parent == null || pathItem == null)
	    return null;
	
	if (pathItem.getPathType() == WmPathItem.PATH_NAME) {
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    // When the key exists, the old value is reused as the container for array or table puts
	    // only if its type matches; otherwise a fresh container replaces it.
	    if (cursor.first(key)) {
		//if cursor points to an object whose type is comptible
		//set the new value and returns the original one.
		if (dataCheck(cursor.getValue(), pathItem)) {
		    value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
		    cursor.setValue(value);
		}
		else {
		    value = putByArrayIndex(value, null, pathItem, origPipe);
		    cursor.setValue(value);
		}
	    }
	    else { /* move cursor to the end and insert the first node */
		// A missing key is appended after the last entry, so new entries keep insertion order at
		// the end.
		cursor.last();
		value = putByArrayIndex(value, null, pathItem, origPipe);
		cursor.insertAfter(key, value);
	    }
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_POSITION) {
	    if (pathItem.getPosition() < 0)
	        return null;
	    IDataCursor cursor = parent.getCursor();
	    if (seek(cursor, pathItem.getPosition())) {
		// At the given position, a different name or an incompatible value leads to a new entry
		// being inserted before it, so the existing entry shifts forward and is not overwritten.
		if (nameCheck(cursor.getKey(), pathItem)) {
		    if (dataCheck(cursor.getValue(), pathItem)) {
		        value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
			cursor.setValue(value);
		    }
		    else {
		    	//insert a new node before the mth Object where scalar 
		        //value is expected in the document.
		        value = putByArrayIndex(value, null, pathItem, origPipe);
		        cursor.insertBefore(pathItem.getName(), value);
		    }
		}
		else {
		    //insert a new node before the mth Object whose name is
		    //different from what is expected.
		    value = putByArrayIndex(value, null, pathItem, origPipe);
		    cursor.insertBefore(pathItem.getName(), value);
		}
	    } 
	    else {
		//Insert after the last node
		cursor.last();
		value = putByArrayIndex(value, null, pathItem, origPipe);
		cursor.insertAfter(pathItem.getName(), value);
	    }
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_COMBO) {
	    int position = pathItem.getPosition();
	    if (position < 0)
	        return null;
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    /*
	      go to Mth object associated with key.
	    */
	    for (int m=0; m <= position; m++) {
		// If fewer than position+1 entries carry the name, one new entry is appended at the end
		// rather than padding up to the requested occurrence.
		if (!cursor.next(key)) {
		        /* insert after the last node */
		        cursor.last();
		        value = putByArrayIndex(value, null, pathItem, origPipe);
		        cursor.insertAfter(pathItem.getName(), value);
		        cursor.destroy();
			return value;
		    }
		}
	    if (dataCheck(cursor.getValue(), pathItem)) {
		value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
		cursor.setValue(value);
	    }
	    else {
	        value = putByArrayIndex(value, null, pathItem, origPipe);
		cursor.setValue(value);
	    }
	    cursor.destroy();
	}
	else if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX) {
	    return null;
	}
	
	return value;
    }

    /**
     * Tries to put with best effort. If the cursor is passed in it will use it,
     * other wise if the cursor is null, a new one is created and position for
     * the WmPathItem. The created cursor is destroyed before returning (except
     * the single path item case when there is a cursor passed in).
     * @param parent IData
     * @param cursor cursor or null
     * @param value to put
     * @param pathItem
     * @param origPipe IData
     */
    public static Object putAtCursor(IData parent, IDataCursor cursor, Object value, 
                                     WmPathItem pathItem, IData origPipe)
    {
	if (parent == null || pathItem == null)
	    return null;
	
	if (pathItem.getPathType() == WmPathItem.PATH_NAME) {
	    // A caller-supplied cursor is taken as already positioned on the target entry and is not
	    // destroyed here.
	    if (cursor != null) {                                   // use cursor if present
		if (dataCheck(cursor.getValue(), pathItem)) {
		    value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
		    cursor.setValue(value);
		}
		else {
		    value = putByArrayIndex(value, null, pathItem, origPipe);
		    cursor.setValue(value);
		}
	    }
	    else {
	        cursor = parent.getCursor();                        // make temporary cursor
		cursor.last();                                      // go to last item
		value = putByArrayIndex(value, null, pathItem, origPipe);
		cursor.insertAfter(pathItem.getName(), value);      // add at end
		cursor.destroy();                                   // get rid of temporary
		cursor = null;
	    }
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_POSITION) {
	    boolean temp = false;

	    if (pathItem.getPosition() < 0)
	        return null;

	    // Only a cursor created here is destroyed on return; a passed-in cursor stays open for the
	    // caller.
	    if (cursor == null) {
		temp = true;                                                  // destroy temp cursor when done
	        cursor = parent.getCursor();
		if (!seek(cursor, pathItem.getPosition())) {
		    cursor.last();                                            // no data found
		    value = putByArrayIndex(value, null, pathItem, origPipe); // insert at end of parent
		    cursor.insertAfter(pathItem.getName(), value);
		    cursor.destroy();
		    temp = false;
		    cursor = null;                                            // not valid return value either
		}
	    }
	    if (cursor != null) {
		if (nameCheck(cursor.getKey(), pathItem)) {
		    if (dataCheck(cursor.getValue(), pathItem)) {
		        value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
			cursor.setValue(value);
		    }
		    else {
  	  	        value = putByArrayIndex(value, null, pathItem, origPipe);
		        cursor.insertBefore(pathItem.getName(), value);
		    }
		}
		else {                                                            // no data found, just add
		    value = putByArrayIndex(value, null, pathItem, origPipe);
		    cursor.insertBefore(pathItem.getName(), value);
		}
		if (temp) {
		    cursor.destroy();
		    cursor = null;
		}
	    } 
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_COMBO) {
	    int position = pathItem.getPosition();
	    if (position < 0)
	        return null;
	    // Without a cursor the target occurrence cannot be located, so the value is simply
	    // appended.
	    if (cursor == null) {                                             // don't have one to use, so make our own
	        cursor = parent.getCursor();
		/* insert after the last node */
		cursor.last();
		value = putByArrayIndex(value, null, pathItem, origPipe);
		cursor.insertAfter(pathItem.getName(), value);
		cursor.destroy();
		cursor = null; // return null, since we can't position it anywhere
		return value;
	    }
	    else {
		// positioning has already been done - the cursor is
		// right where the add/set has to happen
		if (dataCheck(cursor.getValue(), pathItem)) {
		    value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
		    cursor.setValue(value);
		}
		else {
	            value = putByArrayIndex(value, null, pathItem, origPipe);
		    cursor.setValue(value);
		}
	    }
	}
	else if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX) {
	    return null;
	}
	
	return value;
    }

    /**
     * Moves a cursor forwards 'n' positions.
     * @param a cursor.
     * @param a position index.
     * @return true or false.
     */
    private static boolean seek(IDataCursor cursor, int position) {
	int curPos = 0;
	if (cursor.first()) {
	        // After first() the cursor is at index 0, so it moves position more times; position 2
	        // needs two next() calls and fails if fewer entries exist.
	        while (curPos < position) {
		    if (!cursor.next())
		        return false;
		    curPos++;
		}
	}
	else {
	    return false;
	}
	    
	return true;
    }

    /**
     * delete the the node(s) specified by path.
     * @param the parent from which visiting begins.
     * @param the path specified the node to be deleted.
     */
    public static void markDelete(IData parent, WmPathItem pathItem) {
	if (parent == null || pathItem == null)
	    return;
	
	if (pathItem.getPathType() == WmPathItem.PATH_NAME) {
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    if (cursor.first(key)) {
		cursor.setValue(getMarker());
	    }    
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_POSITION) {
	    if (pathItem.getPosition() < 0)
	        return;
	    IDataCursor cursor = parent.getCursor();
	    if (seek(cursor, pathItem.getPosition())) {
		if (nameCheck(cursor.getKey(), pathItem)) {
		    cursor.setValue(getMarker());
		}
		// if the key at mth position does not match
		// with the path no action is performed.
	    }
	    cursor.destroy();
	} 
	else if (pathItem.getPathType() == WmPathItem.PATH_COMBO) {
	    if (pathItem.getPosition() < 0)
	        return;
	    IDataCursor cursor = parent.getCursor();
	    String key = pathItem.getName();
	    int position = pathItem.getPosition();
	    //go to the mth object associated with key.
	    boolean found = true;
	    for (int m=0; m <= position; m++) {
		if (!cursor.next(key)) {
		    found = false;
		    break;
		}
	    }
	    if (found) {
		cursor.setValue(getMarker());
	    }
	    cursor.destroy();
	}
	else if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX) {
	    //do nothing
	}
    }

    /**
     * Internal method to support WmPath code - do not use this method in
     * client applications or uses at your own risk.
     */
    static DeleteMarker getMarker() {
	// Lazily creates one shared marker, which must stay the same instance between markDelete and
	// deleteMarker or nothing is deleted. The check and creation are not synchronized.
	if (marker == null)
	    marker = new DeleteMarker();
	return marker;
    }

    /**
     * delete the the node specified by path with key and delete marker.
     * @param the parent from which visiting begins.
     * @param the path specified the node to be deleted.
     */
    public static void deleteMarker(IData parent, WmPathItem pathItem) {
	if (parent == null || pathItem == null)
	    return;
	IDataCursor cursor = parent.getCursor();
	String key = pathItem.getName();
	while (cursor.next(key)) {
	    // The marker is compared by identity, so only entries set by markDelete are removed, and a
	    // real value equal to the marker by equals() is kept.
	    if (cursor.getValue() == getMarker()) {
		cursor.delete();
	    }
	}
	cursor.destroy();
    }

    /**
     * Checks whether the data instance is compatible with pathItem for set, performs a transformation if it's a combpable wrapper (WmIDataList).
     * @param an object which is typically the value of a child in a parent or parent's child.
     * @param the pathItem whose type and dimension are checked against.
     * @return true if the data instance is compatible with pathItem; otherwise false.
     */
    public static boolean dataCheck(Object data, WmPathItem pathItem) {

        // Wrapped lists are checked by their items, so a WmIDataList holding IData[] passes as a
        // document list.
        if (data instanceof WmIDataList) {
            data = ((WmIDataList) data).getItems();
        }

	// A null value is compatible with every path item, letting puts fill empty slots.
	if (data == null) {
	    return true;
	}
	
	int type   = pathItem.getType();
	int dimens = pathItem.getNodeDimension();

	// type: -1 = none, 1 = string, 3 = object; dimension: -1 = none
	if (type == WmPathItem.TYPE_ANY) {
	    if (dimens == NSField.DIM_TABLE) {
		return (data instanceof Object[][]);
	    }
	    else if (dimens == NSField.DIM_ARRAY) {
		return (data instanceof Object[]);
	    }
	    else {
		return true;
	    }
	}
	if (dimens == WmPathItem.DIMENSION_ANY) {
	    if (type == NSField.FIELD_STRING) {
		return (data instanceof String || data instanceof String[] ||
		        data instanceof String[][]);
	    }
	    else if (NSField.isRecordType(type)) {
		return (data instanceof IData);
	    }
	    else {
	        return true;
	    }
	}
	// An object-typed scalar accepts any value.
	if (type == NSField.FIELD_OBJECT && dimens == NSField.DIM_SCALAR) {
	    return true;
	}
	if ((data instanceof String) && type == NSField.FIELD_STRING && dimens == NSField.DIM_SCALAR) {
	    return true;
	}
	if ((data instanceof String[]) && type == NSField.FIELD_STRING && dimens == NSField.DIM_ARRAY) {
	    return true;
	}
	if ((data instanceof String[][]) && type == NSField.FIELD_STRING && dimens == NSField.DIM_TABLE) {
	    return true;
	}
	if ((data instanceof IData) && NSField.isRecordType(type) && dimens == NSField.DIM_SCALAR) {
	    return true;
	}
	if ((data instanceof IData[]) && NSField.isRecordType(type) && dimens == NSField.DIM_ARRAY) {
	    return true;
	}
	if ((data instanceof Object[]) && type == NSField.FIELD_OBJECT && dimens == NSField.DIM_ARRAY) {
	    return true;
	}
	// Every mismatch is logged before returning false.
	JournalLogger.log(12, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2);
	return false;
    }

    /**
     * Compares the equality between a node's key and the name of pathItem
     * @param the key to be compared to.
     * @param the pathItem to be compared.
     * @return true if matched; otherwise false.
     */
    public static boolean nameCheck(String key, WmPathItem pathItem) {
	
	if (key == null || pathItem.getName() == null) {
	    return false;
	}
	
	return (key.equals(pathItem.getName()));
    }

    /**
     * Checks if the type of the incomming value matches with pathItem.
     * Currently only used by findByType.
     * @param the value to evaluate.
     * @param the pathItem to be evaluated against.
     * @return true if matched; otherwise false.
     * @see findByType.
     */
    public static boolean typeCheck(Object value, WmPathItem pathItem){
	// Object-typed items match any value, null included.
	if (pathItem.getType() == NSField.FIELD_OBJECT)
	    return true;
	else if (pathItem.getType() == NSField.FIELD_STRING
		&& (value instanceof String ||
		     value instanceof String[] ||
		     value instanceof String[][])) {
	    return true;
	}
	else if (NSField.isRecordType( pathItem.getType()) 
		 && (value instanceof IData || 
		     value instanceof IData[] ||
		     value instanceof WmIDataList)) {
	    return true;
	}
	else {
	    return false;
	}
    }
    
    /*
     * wM Path array supports
    */
    static Object getByArrayIndex(Object value, WmPathItem pathItem, IData origPipe) {

	if (pathItem.getArrayIndex() == WmPathItem.INDEX_NONE)
	    return value;

	// A table index only applies when the value really is two-dimensional; otherwise the array
	// index is used on a one-dimensional array.
	if (pathItem.getTableIndex() != WmPathItem.INDEX_NONE && value instanceof Object[][]) {

	    // return element of a table

	    Object[][] obj = (Object[][]) value;

	    int arrayIndex = pathItem.getArrayIndex();
	    
	    // if pathItem has an array index and it's a local
	    // var then we should go ahead and retrieve
	    // the index from the pipeline, otherwise set the index
	    // to whatever was found in pathItem
	    if(arrayIndex == WmPathItem.INDEX_VAR) {
		arrayIndex = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);
	    }

	    if (arrayIndex >= 0 && arrayIndex < obj.length) {

	        int tableIndex = pathItem.getTableIndex();
	    
		// if pathItem has a table index and it's a local
		// var then we should go ahead and retrieve
		// the index from the pipeline, otherwise set the index
		// to whatever was found in pathItem
		if(tableIndex == WmPathItem.INDEX_VAR) {
		    tableIndex = getIndexFromPipe(pathItem.getVarTableIndex(), origPipe);
		}

	        if (tableIndex >= 0 && tableIndex < obj[arrayIndex].length)
		    return obj[arrayIndex][tableIndex];

		return null;

	    }
	    return null;
	}
	else if (value instanceof Object[]) {

	    // return element of a vector

	    Object[] obj = (Object[]) value;

	    int index = pathItem.getArrayIndex();
	    
	    // if pathItem has an array index and it's a local
	    // var then we should go ahead and retrieve
	    // the index from the pipeline, otherwise set the index
	    // to whatever was found in pathItem
	    if(index == WmPathItem.INDEX_VAR) {
		index = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);
	    }

	    if (index >= 0 && index < obj.length) {
	        return obj[index];
            }

	    return null;
	}

	return null;
    }

    static Object putByArrayIndex(Object value, Object parent, WmPathItem pathItem, IData origPipe) {

	if (pathItem.getArrayIndex() == WmPathItem.INDEX_NONE)
	    return value;

	Object oldValue;

	if (parent instanceof WmIDataList) {
	    parent = ((WmIDataList) parent).getItems();
        }

	// create array or table elements as necessary	    

	parent = createParent(parent, pathItem, origPipe);

	// Table and array puts store into the container and return it, so the caller stores the
	// container, not the single value.
	if (pathItem.getTableIndex() != WmPathItem.INDEX_NONE && parent instanceof Object[][]) {

	    Object[][] obj = (Object[][]) parent;

	    int arrayIndex = pathItem.getArrayIndex();
	    
	    // if pathItem has an array index and it's a local
	    // var then we should go ahead and retrieve
	    // the index from the pipeline, otherwise set the index
	    // to whatever was found in pathItem
	    if(arrayIndex == WmPathItem.INDEX_VAR) {
		arrayIndex = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);
	    }

	    if (arrayIndex >= 0 && arrayIndex < obj.length) {

	        int tableIndex = pathItem.getTableIndex();
	    
		// if pathItem has a table index and it's a local
		// var then we should go ahead and retrieve
		// the index from the pipeline, otherwise set the index
		// to whatever was found in pathItem
		if(tableIndex == WmPathItem.INDEX_VAR) {
		    tableIndex = getIndexFromPipe(pathItem.getVarTableIndex(), origPipe);
		}

	        if (tableIndex >= 0 && tableIndex < obj[arrayIndex].length) {
		    oldValue = obj[arrayIndex][tableIndex];
		    // If the store fails, for example a non-String into a String[], the old element is put
		    // back and the container is returned unchanged.
		    try {
		        obj[arrayIndex][tableIndex] = value;
                    }
		    catch (Exception e) { obj[arrayIndex][tableIndex] = oldValue; }
		    return parent;
	        }
	    }
	    return parent;
        }
	else if (parent instanceof Object[]) {

	    // set element of a vector

	    Object[] obj = (Object[]) parent;

	    int index = pathItem.getArrayIndex();
	    
	    // if pathItem has an array index and it's a local
	    // var then we should go ahead and retrieve
	    // the index from the pipeline, otherwise set the index
	    // to whatever was found in pathItem
	    if(index == WmPathItem.INDEX_VAR) {
		index = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);
	    }

	    if (index >= 0 && index < obj.length) {

	        oldValue = obj[index];
	      
		try { 
                    obj[index] = value;
                }
		catch (Exception e) { obj[index] = oldValue; }
	    
                return parent;
	    }

	    return parent;
	}

	return parent;
    }

    /**
     * Creates parent container for single value (0), vector (1), or table (2) depending
     * on pathItem.  If container already exists, vector / table will be extended.
     */
    static Object createParent(Object parent, WmPathItem pathItem, IData origPipe) {

	// operate on its local copies so as not to disturb pathItem
	
        int len1 = pathItem.getArrayIndex();
	int len2 = pathItem.getTableIndex();

	if(len1 == WmPathItem.INDEX_VAR) {
	    len1 = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);
	}

	if(len2 == WmPathItem.INDEX_VAR) {
	    len2 = getIndexFromPipe(pathItem.getVarTableIndex(), origPipe);
	}

	// -1 means no index on that level; any other value, including a resolved pipeline index,
	// requires a table or array.
	boolean reqTable  = len2 != WmPathItem.INDEX_NONE;
        boolean reqArray  = len1 != WmPathItem.INDEX_NONE;
	boolean isTable = parent instanceof Object[][];
	boolean isArray = parent instanceof Object[];

	// detect type of parent (null / table / array)

	if        (reqTable && isTable) {
	    // Indexes are 0-based, so extending to len1+1 rows and len2+1 columns makes [len1][len2]
	    // addressable; index 2 and table index 4 need a 3x5 table.
	    parent = extendTable((Object[][]) parent, len1 + 1, len2 + 1);
	} 
	else if (reqArray && isArray) {
	    parent = extendArray((Object[]) parent, len1 + 1);
	}
	else if (reqTable) {
	    parent = MapWmPathUtil.createTable(pathItem.getType(), len1 + 1, len2 + 1);
	}
	else if (reqArray) {
	    parent = MapWmPathUtil.createList(pathItem.getType(), pathItem.getJavaType(), len1 + 1);
	}

	return parent;
    }

    /**
     * Extends an array to a bigger size with children filled from the 
     * original array.
     */
    static Object[] extendArray(Object[] exist, int newSize) {
	// The array only grows; a smaller or equal size returns the original instance. The new array
	// keeps String[] or IData[] element types so later stores of that type still work.
	if (exist == null || newSize <= 0) return exist;
	if (newSize <= exist.length) return exist;
	Object[] extended = null;
	if (exist instanceof String[]) {
	    extended = new String[newSize];
	}
	else if (exist instanceof IData[]) {
	    extended = new IData[newSize];
	}
	else {
	    extended = new Object[newSize];
	}
	for (int i=0; i<exist.length; i++) {
	    extended[i] = exist[i];
	}
	return extended;
    }

    /**
     * Extends a table to a bigger size with children filled from the 
     * original table.
     */
    static Object[][] extendTable(Object[][] exist, int len1, int len2) {
	if (exist == null || len1 <=0 || len2 <= 0) return null;
	// When len1 equals exist.length, exist[len1-1] is the last row, so only that row's length is
	// checked before the table is returned as is; for the 2x3 table and len1=2, len2=3 nothing is
	// copied.
	if (len1 <= exist.length && len2 <= exist[len1-1].length) return exist;
	// The new column count is the longest existing row, so a ragged table becomes rectangular;
	// rows 2 and 4 long with len2=3 give width 4.
	int tableLen = exist[0].length;
	for (int i=1; i<exist.length; i++) {
	    if (exist[i].length > tableLen) {
		tableLen = exist[i].length;
	    }
	}
	Object[][] extended = null;
	// The table only grows: a 5-row table asked for len1=3 keeps 5 rows, and a request for 7 rows
	// gives 7.
	len1 = Math.max(exist.length, len1);
	len2 = Math.max(tableLen, len2);
	if (exist instanceof String[][]) {
	    extended = new String[len1][len2];
	}
	else {
	    extended = new Object[len1][len2];
	}
	for (int i=0; i<exist.length; i++) {
	    for (int j=0; j<exist[i].length; j++) {
		extended[i][j] = exist[i][j];
	    }
	}
	return extended;
    }


    /**
     * Put an value into the pipeline at the location as specified by nodes.
     * deeper non-existent nodes in the path will be created.
     * @param the pipeline.
     * @param the value to be put to the location.
     * @param the path.
     * @return the pipeline for a single-item path; otherwise the value that
     *         was put, or the non-document node that blocks the path.
     */
    public static Object putNode(IData pipeline, Object value, WmPathItem[] items) {
	if (pipeline == null || items == null || items.length == 0)
	    return null;
	    
	// With a single item the value goes straight into the pipeline and the pipeline itself is
	// returned, not the stored value.
	if (items.length == 1) {
	    IDataWmPathProcessor.put(pipeline, value, items[0], pipeline);
	    return pipeline;
	}
	
	//find the parent; create one if not found.
	IData parent = pipeline;
	Object child = null;
	int i = 0;
	while (i < items.length - 1) {
	    // Each intermediate step goes through get with best effort, so a value of a different type
	    // than the path item expects is still returned and, unless it is an IData, ends the walk.
	    child = IDataWmPathProcessor.get(parent, items[i], pipeline);
	    if (child == null) {
		if (items[i].getArrayIndex() != WmPathItem.INDEX_NONE) {
		    /*create new vector of ordered nodes*/
		    int idx = -1;

		    if(items[i].getArrayIndex() == WmPathItem.INDEX_VAR) {
			// The variable index is resolved against the whole pipeline, like the other index
			// lookups.
			idx = getIndexFromPipe(items[i].getVarArrayIndex(), pipeline);
		    }
		    else {
			idx = items[i].getArrayIndex();
		    }
		    
		    // set up for getting the array placed into the document

		    IData[] next = new IData[idx + 1];
		    
		    for (int j=0;j<next.length;j++) {
			next[j] = IDataFactory.create(0);
		    }
		    // The new array is put under the step's name, and its array index makes put place the
		    // array element into a container instead of storing the array itself.
		    IDataWmPathProcessor.put(parent, next, items[i], pipeline);

		    // now set up for the node put, which happens below

		    parent = next[idx];
		}
		else {
		    //create new node and put to the parent
		    IData next = IDataFactory.create(0);
		    IDataWmPathProcessor.put(parent, next, items[i], pipeline);
		    parent = next;
		}
	    }
	    else if (child instanceof IData) {
		parent = (IData) child;
	    }
	    else {
	        // cannot traverse through nodes to a leaf.
	        return child;
	    }
	    i++;
	}
	return IDataWmPathProcessor.put(parent, value, items[items.length - 1], pipeline);
    }

    /**
     * Put an value into the pipeline at the location as specified by path.
     * deeper non-existent nodes will be created.
     * @param the pipeline.
     * @param the value to be put to the location.
     * @param the path as a String.
     * @return the result of putNode for the parsed path, or null if the path
     *         cannot be parsed.
     */
    public static Object putNode(IData pipeline, Object value, String path) {
	WmPathItem[] items = WmPathInfo.parsePath(path);
	// An unparsable path returns null without touching the pipeline.
	return ((items == null) ? (Object) null
			        : IDataWmPathProcessor.putNode(pipeline, value, items));
    }


    /**
     * Get an item from the pipeline at the location described by node.
     * @param the pipeline.
     * @param the path.
     * @return the item for success or null if the item is not reachable.
     */
    public static Object getNode(IData pipeline, WmPathItem[] items) {
	if (pipeline == null || items == null || items.length == 0)
	    return null;

	if (items.length == 1) {
	    return IDataWmPathProcessor.get(pipeline, items[0], pipeline);
	}

	//find the parent; return null if not found.
	IData parent = pipeline;
	Object child = null;
	int i = 0;
	while (i < items.length - 1) {
	    child = IDataWmPathProcessor.get(parent, items[i], pipeline);

	    if (child instanceof IData) {
		parent = (IData) child;
	    }
	    else {
	        // cannot traverse through nodes to leaf
	        return null;
	    }
	    i++;
	}
	return IDataWmPathProcessor.get(parent, items[items.length - 1], pipeline);
    }

    
    /**
     * Get an item from the pipeline at the location described by path.
     * @param the pipeline.
     * @param the path String.
     * @return the item for success or null if the item is not reachable.
     */
    public static Object getNode(IData pipeline, String path) {
	WmPathItem[] items = WmPathInfo.parsePath(path);
	if (items == null)
	    return null;
	return IDataWmPathProcessor.getNode(pipeline, items);

    }

    /**
     * Delete a node from the pipeline at the location described by nodes.
     * @param the pipeline.
     * @param the path.
     */
    public static void deleteNode(IData pipeline, WmPathItem[] items) {
	if (pipeline == null || items == null || items.length == 0)
	    return;

	// Deletion is done in two passes so that markDelete only sets values while walking the cursor;
	// deleteMarker then removes every marked entry under the item's name.
	if (items.length == 1) {
	    // mark the node, then remove the marked entries
	    IDataWmPathProcessor.markDelete(pipeline, items[0]);
	    IDataWmPathProcessor.deleteMarker(pipeline, items[0]);
	    return;
	}

	//find the parent; do nothing if not found.
	IData parent = pipeline;
	Object child = null;
	int i = 0;
	while (i < items.length - 1) {
	    child = IDataWmPathProcessor.get(parent, items[i], pipeline);
	    if (child instanceof IData) {
		parent = (IData) child;
	    }
	    else {
	        //cannot traverse to leaf node.
	        return;
	    }
	    i++;
	}
	// mark the node, then remove the marked entries
	IDataWmPathProcessor.markDelete(parent, items[items.length - 1]);
	IDataWmPathProcessor.deleteMarker(parent, items[items.length - 1]);
    }

    
    /**
     * Delete a node from the pipeline at the location described by path.
     * @param the pipeline.
     * @param the path.
     */
    public static void deleteNode(IData pipeline, String path) {
	WmPathItem[] items = WmPathInfo.parsePath(path);
	if (items == null)
	    return;
	IDataWmPathProcessor.deleteNode(pipeline, items);
    }    

    public static int getIndexFromPipe(String expr, IData pipe) {

        String[] vars = MapSet.parseVars(expr);
        Object[] paths = MapSet.processPath(vars);
        // Any path or value that cannot be parsed as an integer yields -1, the same value that
        // means no index.
        if(paths == null) {
            return -1;
        }
        String val = MapSet.substituteVars(paths, pipe);

	try {
            return Integer.parseInt(val);
	}
	catch (Exception e) {}

        return -1;
    }
}
