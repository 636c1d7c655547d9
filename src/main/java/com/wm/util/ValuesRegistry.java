package com.wm.util;

import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Values} kept in a file, as {@link IDataRegistry} keeps an IData: the file is read
 * when the registry is made (or created, empty, when missing), and the ...WithWrite methods
 * write the whole registry back after each change. The file holds the XML of {@link XMLCoder}.
 * Read and write failures are not thrown; readFromFile and writeToFile return false.
 */
public class ValuesRegistry extends Values {

	File registryFile;

	public ValuesRegistry(File file) {
		super();
		registryFile = file;
		// A missing file is written at once with the empty registry. Its parent directories are
		// made first.
		if (!registryFile.exists()) {
			File parent = registryFile.getParentFile();
			// The result of mkdirs is not checked. If it fails, the write below returns false.
			if (parent != null && !parent.exists())
				parent.mkdirs();
			writeToFile();
		} else {
			readFromFile();
		}
	}

	public synchronized Object removeWithWrite(String key) {
		Object o = remove(key);
		// The whole registry is written on every call, whether or not the key was present.
		writeToFile();
		return o;
	}

	public synchronized Object putWithWrite(String key, Object value) {
		Object o = put(key, value);
		writeToFile();
		return o;
	}

	/**
	 * Reads the file and copies its entries into this registry; entries that are only in memory
	 * are kept.
	 * @return false when the file could not be read
	 */
	public final synchronized boolean readFromFile() {
		InputStream is = null;
		try {
			is = new FileInputStream(registryFile);
			Values v = new XMLCoder().decode(is);
			String[] keys = v.getValueKeys();
			// Entries from the file replace in-memory entries with the same key. Other in-memory
			// entries stay.
			for (int i = 0; i < keys.length; i++)
				put(keys[i], v.get(keys[i]));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// A failure to close is ignored, and the result already chosen stands.
			if (is != null)
				try { is.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Writes the whole registry to its file.
	 * @return false when the file could not be written
	 */
	public final synchronized boolean writeToFile() {
		OutputStream os = null;
		try {
			os = new FileOutputStream(registryFile);
			new XMLCoder().encode(os, this);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// A failure to close is ignored, and the result already chosen stands.
			if (os != null)
				try { os.close(); } catch (IOException e) { }
		}
	}
}
