package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Class defines the interaction between a IDatable object and its interaction with disk persistence
 */
public class IDataRegistry implements IData {
	Exception error;
	File registryFile;	
	IDataCoder coder; 
	IData idata;

	/**
	 * Constructor
	 * @param filename File to use for persistence
	 * @param coder coder (ex: IDataBinCoder) to use for data
	 */
	public IDataRegistry(String filename, IDataCoder coder) {
		this(new File(filename), coder);
	}

	/**
	 * Constructor
	 * @param file File to use for persistence
	 * @param coder coder (ex: IDataBinCoder) to use for data
	 */
	public IDataRegistry(File file, IDataCoder coder) {
		registryFile = file;
		init(coder);
	}

	/**
	 * Setup datastructures and check if file exists. If it does, read from it. otherwise write to it.
	 * @param coder
	 */
	private void init(IDataCoder coder) {
		idata = IDataFactory.create();
		this.coder = coder;
		error = null;
		// A missing file is created at once with an empty document, along with any missing parent
		// directories. A read or write failure is not thrown; it is stored in error.
		if (!registryFile.exists()) {
			File parent = registryFile.getParentFile();
			if (parent != null && !parent.exists()) { 
				parent.mkdirs();
			}
			writeToFile();
		} else {
			readFromFile();
		}
	}

	/**
	 * Removes from member IData and then writes to underlying disk file
	 * @param key
	 * @return old value
	 */
	public synchronized Object removeWithWrite(String key) {
		// The in-memory change stays even when the write fails, so check getError or the file can
		// fall behind memory.
		Object o = ValuesEmulator.remove(idata, key);
		writeToFile();
		return o;
	}

	/**
	 * Writes to member IData and then to underlying disk file
	 * @param k
	 * @param value
	 * @return old value
	 */
	public synchronized Object putWithWrite(String k, Object value) {
		Object o = ValuesEmulator.put(idata, k, value);
		writeToFile();
		return o;
	}

	/**
	 * Read the contents of the file to the internal IData variable. If an error occurs, return false and set error.
	 * If no error occurs, return true.
	 * @return true if no error occurred. 
	 */
	public final synchronized boolean readFromFile() {
		try {
			IData idata = coder.readFromFile(registryFile);
			// Copies into the existing document instead of replacing it, so keys that are in
			// memory but not in the file are kept.
			IDataUtil.copy(idata, this.idata);
			error = null;
			return true;
		} catch (IOException e) {
			error = e;
			return false;
		} 
	}

	/**
	 * Write the internal IData to the disk file. If no error occurs, return true. If an error occurs 
	 * 	return false and set error.
	 * @return true if no error occurred 
	 */
	public final synchronized boolean writeToFile() {
		try {
			coder.writeToFile(registryFile, idata);
			error = null;
			return true;
		} catch (IOException e) {
			error = e;
			return false;
		} 
	}
	/**
	 * Get error that last occurred
	 * @return Last exception 
	 */
	public final synchronized Exception getError() {
		return error;
	}

	/**
	 * @return IDataCursor
	 * @see com.wm.data.IData#getCursor()
	 */
	public IDataCursor getCursor() {
		// The cursor and accessor methods are not synchronized, so they do not hold the lock that
		// the file read and write methods use.
		return idata.getCursor();
	}

	/**
	 * @see com.wm.data.IData#getIndexCursor()
	 */
	public IDataIndexCursor getIndexCursor() {
		return idata.getIndexCursor();
	}

	/**
	 * @see com.wm.data.IData#getHashCursor()
	 */
	public IDataHashCursor getHashCursor() {
		return idata.getHashCursor();
	}

	/**
	 * @see com.wm.data.IData#getTreeCursor()
	 */
	public IDataTreeCursor getTreeCursor() {
		return idata.getTreeCursor();
	}

	/**
	 * @see com.wm.data.IData#getSharedCursor()
	 */
	public IDataSharedCursor getSharedCursor() {
		return idata.getSharedCursor();
	}

	/**
	 * Get an Object associated with a specified key in the document
	 * @param key key whose associated Object is to be fetched
	 * @return null in case of failure, else Object associated with the key
	 */
	public Object get(String key) {
		return ValuesEmulator.get(idata, key);
	}

	/**
	 * Get an String associated with a specified key in the document
	 * @param key key whose associated String is to be fetched
	 * @return null in case of failure, else Object associated with the key as String
	 */
	public String getString(String key) {
		return ValuesEmulator.getString(idata, key);
	}

	/**
	 * Put a key/value pair into the document. If a value is already associated with the specified key
	 * it is replaced by the specified value.
	 * @param key key with which the value is to be associated.
	 * @param value value to be put into the Document
	 * @return the value associated with the key before it is replaced;
	 * 				null if no value had been associated with the key before
	 */
	public Object put(String key, Object value) {
		return ValuesEmulator.put(idata, key, value);
	}

	/**
	 * Remove the value associated with a key from the document.
	 * @param key key whose associated value is to be removed from the document.
	 * @return the value associated with the key; null if no value had been associated with the key
	 */
	public Object remove(String key) {
		return ValuesEmulator.remove(idata, key);
	}

	/**
	 * Method returns an <code>Enumeration</code> of the non-<code>null</code> keys in the Document.
	 * @return an Enumeration of the keys in the Document that are non-null 
	 */
	public Enumeration keys() {
		return ValuesEmulator.keys(idata);
	}

	/**
	 * Method returns the current size of the Document.
	 * @return the current size of the Document.
	 */
	public int size() {
		return ValuesEmulator.size(idata);	
	}

	/**
	 * Test Harness. Create an IDataRegistry, add stuff to it, remove stuff from it and verify this.
	 * @param args
	 */
	public static void main(String[] args) {
		File regFile = new File(System.getProperty("user.dir") + File.separator + "idata.reg" );
		IDataRegistry reg = new IDataRegistry(regFile, new IDataBinCoder());
		reg.put("1", "one");
		reg.put("2", "two");
		reg.put("3", "three");
		// The entries added by put exist only in memory until this explicit write.
		reg.writeToFile();
		reg.removeWithWrite("3");
		// Reading back confirms that the removal reached the file.
		reg.readFromFile();
		System.out.println("1: " + reg.getString("1"));
		System.out.println("2: " + reg.getString("2"));
		String s = null;
		if ((s = reg.getString("3")) != null) {
			System.out.println("removeWithWrite did not work: " + s);
		}
		System.out.println("Dont forget to remove idata.reg");
	}

}
