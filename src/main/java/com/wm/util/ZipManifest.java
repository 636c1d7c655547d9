package com.wm.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * The entries collected for a zip file (by Files.zip), written out together by
 * writeToZip in the order they were added.
 */
public class ZipManifest {

	private final List<ZipManifestEntry> entries = new ArrayList<ZipManifestEntry>();

	public void addEntry(ZipManifestEntry entry) {
		entries.add(entry);
	}

	/** Writes every entry, with its content, to the zip stream. */
	public void writeToZip(ZipOutputStream zo) throws IOException {
		// Entries go into the zip in the order they were added.
		for (ZipManifestEntry me : entries) {
			zo.putNextEntry(me.entry);
			// An entry with null data, such as a directory, is written with no content.
			if (me.data != null)
				zo.write(me.data);
			zo.closeEntry();
		}
	}
}
