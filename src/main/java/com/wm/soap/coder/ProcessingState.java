/*
 * Holds the state of one node being processed: a mode constant, field metadata, type coder, array
 * type, accessor name, value, ID, and a lazily created IData of child entries. addChild and
 * addChildArray insert children through one shared cursor, and getCursor hands out a clone of that
 * cursor. clear destroys the shared cursor so that the next add or getCursor call creates a new
 * one. A separate map counts list elements by name.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.util.Name;

import java.util.HashMap;
import java.util.Map;

public class ProcessingState {
	static final int MODE_TRUE_ROOT = 0;
	static final int MODE_NULL = 1;
	static final int MODE_HREF = 2;
	static final int MODE_SCALAR = 3;
	static final int MODE_ARRAY = 4;
    static final int MODE_LIST = 5;
	/**
	 * The constructor sets this mode, and it stays until setMode is called.
	 */
	static final int MODE_UNKNOWN = 500;

	int _mode;
	NSField _meta;
	ITypeCoder _typeCoder;
	ArrayType _arrayType;
	boolean _isRoot;
	
	String _accessor;
	Object _value;
	Name _id;
	IData _children;
	/**
	 * This single cursor is shared by addChild, addChildArray and getCursor. It is created on
	 * first use and destroyed and set to null by clear.
	 */
	IDataCursor _childCursor;
	boolean containsArray = false;
	int listCount = 0;
	String listEementName = null;
    Map listElements = new HashMap();

	public ProcessingState() {
		_isRoot = false;
		_mode = MODE_UNKNOWN;
	}
	
	void setMode(int mode) {
		_mode = mode;
	}
	
	void setMeta(NSField meta) {
		_meta = meta;
	}
	
	void setTypeCoder(ITypeCoder typeCoder) {
		_typeCoder = typeCoder;
	}
	
	void setAccessor(String accessor) {
		_accessor = accessor;
	}
	
	void setValue(Object value) {
		_value = value;
	}
	
	void setID(Name id) {
		_id = id;
	}

	void setArrayType(ArrayType arrayType) {
		_arrayType = arrayType;
	}
	
	int getMode() {
		return _mode;
	}
	
	NSField getMeta() {
		return _meta;
	}
	
	ITypeCoder getTypeCoder() {
		return _typeCoder;
	}

	String getAccessor() {
		return _accessor;
	}
	
	Object getValue() {
		return _value;
	}
	
	Name getID() {
		return _id;
	}
	
	IData getChildren() {
		// An empty IData is created on demand, so this method never returns null.
		if (_children == null) {
			_children = IDataFactory.create();
		}
		return _children;
	}
	
	ArrayType getArrayType() {
		return _arrayType;
	}

	void addChild(String accessor, Object value) {
		if (_children == null) {
			_children = IDataFactory.create();
		}
		if (_childCursor == null) {
			_childCursor = _children.getCursor();
		}
		// Each insert goes after the shared cursor's current position.
		_childCursor.insertAfter(accessor, value);
	}
	
	void addChildArray(String accessor, String childName, Object value) {
		if (_children == null) {
			_children = IDataFactory.create();
		}
		if (_childCursor == null) {
			_childCursor = _children.getCursor();
		}
		// The value is wrapped in a one-entry IData keyed by childName, and that IData is stored
		// under accessor; addChildArray("items", "item", v) adds items -> {item: v}.
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		dc.insertAfter(childName, value);
		dc.destroy();
		_childCursor.insertAfter(accessor, data);
	}
	
	int getNumberOfChildren() {
		if (_children == null) {
			_children = IDataFactory.create();
		}
		// A separate cursor does the count and is then destroyed, so the shared cursor's position
		// is left alone.
		IDataCursor cursor = _children.getCursor();
		int count = 0;
		if (cursor.first()) {
			do {
				count++;
			} while (cursor.next());
		}
		cursor.destroy();
		return count;
	}
	
	void clear() {
		if (_childCursor != null) {
			_childCursor.destroy();
			_childCursor = null;
		}
	}
	
	IDataCursor getCursor() throws SoapCoderException {
		if (_children == null) {
			_children = IDataFactory.create();
		}
		if (_childCursor == null) {
			_childCursor = _children.getCursor();
			// Only a cursor created here is moved to first(); a cursor created earlier by addChild
			// keeps its position.
			_childCursor.first();
		}
		// A clone is returned so that moving it does not shift the shared cursor.
		return _childCursor.getCursorClone();
	}
	
	boolean isRoot() {
		return _isRoot;
	}
	
	public void setRoot(boolean isRoot) {
		_isRoot = isRoot;
	}

	public Map getListElements() {
		return listElements;
	}
	
	public int getListElementCount(String name)
	{
        Integer count = (Integer)listElements.get(name);
		// Names never added count as 0.
		return count != null ? count.intValue() : 0;
	}
	
	public void addListElement(String name) {
		// The local listCount shadows the field, which stays unchanged. The first call for a name
		// stores 1, and the second stores 1 + 1 = 2.
		Integer listCount = new Integer(1);
		if(listElements.containsKey(name))
			listCount += ((Integer)listElements.get(name)).intValue();
		listElements.put(name, listCount);
	}
	
}
