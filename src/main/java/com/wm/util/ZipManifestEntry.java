package com.wm.util;

import java.util.zip.ZipEntry;

/**
 * One entry of a ZipManifest: the zip entry and, for a file, its content.
 */
public class ZipManifestEntry {

	/**
	 * Entry must be set before writeToZip. Data may stay null.
	 */
	ZipEntry entry;
	byte[] data;

	public void setEntry(ZipEntry entry) {
		this.entry = entry;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
